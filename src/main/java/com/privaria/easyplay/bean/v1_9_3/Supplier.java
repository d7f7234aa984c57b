/*
 * Describes one vendor: its id, name, large icon, description and the Application objects it
 * publishes. Fields are null until set, and no setter validates its argument.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.List;

/**
 * 厂商
 */
@SuppressWarnings("unused")
public class Supplier {

    /**
     * 厂商id
     */
    private Integer id;

    /**
     * 厂商名称
     */
    private String name;

    /**
     * 大图标
     */
    private String bigIcon;

    /**
     * 描述
     */
    private String description;

    /**
     * 厂商的应用
     */
    private List<Application> apps;


    /**
     * Vendor id, null until set; unboxing it before then throws.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list given to setApps, not a copy, so changes through it change this vendor's
     * apps; it is null if setApps never ran.
     */
    public List<Application> getApps() {
        return apps;
    }

    public void setApps(List<Application> apps) {
        this.apps = apps;
    }
}
