/*
 * Describes one feed entry: a related id, a subtype number, a short type label, text, a picture
 * name, the author's user name, nickname and head picture, and the publish time. The nested
 * NewsType enum lists the subtype values with fixed indexes. The bean itself keeps the subtype as
 * a plain Integer, so nothing ties a stored number to an enum constant, and callers convert with
 * getIndex().
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 动态
 */
@SuppressWarnings("unused")
public class News {

    /**
     * 动态类型
     */
    public enum NewsType {
        /**
         * 游戏普通动态
         */
        GAME_USUALLY_NEWS(1),

        /**
         * 游戏评论动态
         */
        GAME_COMMENT_NEWS(2),

        /**
         * 活动动态
         */
        ACTIVITY_NEWS(3);

        /**
         * Fixed code for each type, set by the constructor. It is 1, 2 and 3 in declaration order
         * here, but it is kept apart from ordinal(), so reordering the constants does not change
         * it.
         */
        private final int index;

        NewsType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 关联id
     */
    private Integer associationId;

    /**
     * 动态类型
     */
    private Integer newsSubType;

    /**
     * 类型简述
     */
    private String newsTypeBrief;

    /**
     * 动态内容
     */
    private String newsText;

    /**
     * 动态图片
     */
    private String newsPicName;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 用户昵称
     */
    private String userNickName;

    /**
     * 用户头像编号
     */
    private String userHeadPic;

    /**
     * 发布时间
     */
    private Date publishTime;


    public Integer getAssociationId() {
        return associationId;
    }

    public void setAssociationId(Integer associationId) {
        this.associationId = associationId;
    }

    /**
     * Returns the raw subtype number without checking it against NewsType, so a value such as 4,
     * or null, comes back unchanged.
     */
    public Integer getNewsSubType() {
        return newsSubType;
    }

    /**
     * Accepts any Integer; to store an enum constant, pass its getIndex(), e.g. ACTIVITY_NEWS
     * gives 3.
     */
    public void setNewsSubType(Integer newsSubType) {
        this.newsSubType = newsSubType;
    }

    public String getNewsTypeBrief() {
        return newsTypeBrief;
    }

    public void setNewsTypeBrief(String newsTypeBrief) {
        this.newsTypeBrief = newsTypeBrief;
    }

    public String getNewsText() {
        return newsText;
    }

    public void setNewsText(String newsText) {
        this.newsText = newsText;
    }

    public String getNewsPicName() {
        return newsPicName;
    }

    public void setNewsPicName(String newsPicName) {
        this.newsPicName = newsPicName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadPic() {
        return userHeadPic;
    }

    public void setUserHeadPic(String userHeadPic) {
        this.userHeadPic = userHeadPic;
    }

    /**
     * Returns the stored publish-time Date itself, not a copy.
     */
    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }
}
