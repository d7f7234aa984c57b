/*
 * Describes one application type as a mutable bean with an id, a name, three icon strings, three
 * Byte flags and two Integer counts. The setters for typeName, listIcon and bigIcon trim their
 * argument and let null pass through. setBigBigIcon and every other setter store their argument
 * unchanged.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 应用类型
 */
@SuppressWarnings("unused")
public class AppType {

    /**
     * id
     */
    private Integer id;

    /**
     * 类型名称
     */
    private String typeName;

    /**
     * 列表图标
     */
    private String listIcon;

    /**
     * 大图标
     */
    private String bigIcon;

    /**
     * 大大图标
     */
    private String bigBigIcon;
    /**
     * 是否支持子分类条件
     */
    private Byte subEnable;

    /**
     * 是否设为默认
     */
    private Byte setupDefault;

    /**
     * 是否支持添加应用
     */
    private Byte addEnable;

    /**
     * 应用个数
     */
    private Integer appNum;

    /**
     * 关注度
     */
    private Integer readNum;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        // Trims the name, so " Puzzle " becomes "Puzzle"; null is stored as null.
        this.typeName = typeName == null ? null : typeName.trim();
    }

    public String getListIcon() {
        return listIcon;
    }

    public void setListIcon(String listIcon) {
        this.listIcon = listIcon == null ? null : listIcon.trim();
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon == null ? null : bigIcon.trim();
    }

    /**
     * Returns the Byte exactly as set, or null when it is unset; the class gives no meaning to
     * particular byte values.
     */
    public Byte getSubEnable() {
        return subEnable;
    }

    public void setSubEnable(Byte subEnable) {
        this.subEnable = subEnable;
    }

    public Byte getSetupDefault() {
        return setupDefault;
    }

    public void setSetupDefault(Byte setupDefault) {
        this.setupDefault = setupDefault;
    }

    public Byte getAddEnable() {
        return addEnable;
    }

    public void setAddEnable(Byte addEnable) {
        this.addEnable = addEnable;
    }

    public Integer getAppNum() {
        return appNum;
    }

    public void setAppNum(Integer appNum) {
        this.appNum = appNum;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public String getBigBigIcon() {
        return bigBigIcon;
    }

    public void setBigBigIcon(String bigBigIcon) {
        // Unlike the other icon setters, this one does not trim, so " a.png" keeps its leading
        // space.
        this.bigBigIcon = bigBigIcon;
    }

}
