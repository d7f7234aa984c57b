/*
 * Records one share by a user: the id of the shared item and a type code. The type is a plain
 * Integer meant to take SHARE_GAME (1) or SHARE_ACTIVITY (2), but setShareType accepts any value.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 分享记录
 */
@SuppressWarnings("unused")
public class ShareRecord {

    /**
     * 分享游戏
     */
    public static final int SHARE_GAME = 1;

    /**
     * 分享活动
     */
    public static final int SHARE_ACTIVITY = 2;

    /**
     * 分享内容的id
     */
    private Integer assosiationId;

    /**
     * 分享类型
     */
    private Integer shareType;

    /**
     * 用户id
     */
    private Integer userId;


    /**
     * Id of the shared game or activity; which of the two it names depends on shareType.
     */
    public Integer getAssosiationId() {
        return assosiationId;
    }

    public void setAssosiationId(Integer assosiationId) {
        this.assosiationId = assosiationId;
    }

    public Integer getShareType() {
        return shareType;
    }

    public void setShareType(Integer shareType) {
        this.shareType = shareType;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
