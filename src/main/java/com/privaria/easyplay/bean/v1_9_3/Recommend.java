/*
 * Describes one recommended topic: a large icon, a description and the Application objects it
 * contains.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.List;

/**
 * 推荐专题
 */
@SuppressWarnings("unused")
public class Recommend {

    /**
     * 大图标
     */
    private String bigIcon;

    /**
     * 描述
     */
    private String description;

    /**
     * 专题内的应用
     */
    private List<Application> apps;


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
     * Returns the list given to setApps, not a copy, so adding or removing through it changes this
     * topic; it is null if setApps never ran.
     */
    public List<Application> getApps() {
        return apps;
    }

    public void setApps(List<Application> apps) {
        this.apps = apps;
    }
}
