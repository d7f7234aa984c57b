/*
 * Describes one entry of the shutter view: its own id, a content type number, the id of the item
 * it points to, a label and a picture name. The content type is a bare Integer with no enum or
 * constants here, so both its meaning and how associationId is read depend on the code that
 * consumes it.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 百叶窗内容
 */
@SuppressWarnings("unused")
public class ShutterContent {

    /**
     * id
     */
    private Integer id;

    /**
     * 内容类型
     */
    private Integer contentType;

    /**
     * 关联id
     */
    private Integer associationId;

    /**
     * 标签
     */
    private String lable;

    /**
     * 图片名
     */
    private String picName;


    /**
     * Id of this entry itself, separate from associationId, the id of the item it links to.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public Integer getAssociationId() {
        return associationId;
    }

    public void setAssociationId(Integer associationId) {
        this.associationId = associationId;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
