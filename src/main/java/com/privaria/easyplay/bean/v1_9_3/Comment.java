/*
 * Holds one comment on an app as plain mutable state: the app it belongs to, its author, the text,
 * the device model, its floor position and the time. Every field is a boxed or reference type that
 * stays null until its setter runs. No method checks or converts what it is given, so callers must
 * handle null from every getter.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 评论
 */
@SuppressWarnings("unused")
public class Comment {

    /**
     * 应用id
     */
    private Integer appId;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用图标
     */
    private String appIcon;

    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 用户头像编号
     */
    private String userHeadPic;

    /**
     * 评论内容
     */
    private String content;

    /**
     * 手机型号
     */
    private String phoneType;

    /**
     * 楼层
     */
    private Integer floorNum;

    /**
     * 应用的评论总数
     */
    private Integer appTotalCommentNum;

    /**
     * 评论时间
     */
    private Date time;


    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadPic() {
        return userHeadPic;
    }

    public void setUserHeadPic(String userHeadPic) {
        this.userHeadPic = userHeadPic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Returns the floor number exactly as it was set; nothing here assigns or orders floors among
     * an app's comments.
     */
    public Integer getFloorNum() {
        return floorNum;
    }

    public void setFloorNum(Integer floorNum) {
        this.floorNum = floorNum;
    }

    /**
     * The app-wide comment total is copied into each comment, so two instances for the same app
     * can hold different totals if they were set separately.
     */
    public Integer getAppTotalCommentNum() {
        return appTotalCommentNum;
    }

    public void setAppTotalCommentNum(Integer appTotalCommentNum) {
        this.appTotalCommentNum = appTotalCommentNum;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the returned reference
     * changes this comment's time too.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Keeps the caller's Date reference as it is; later changes the caller makes to that Date show
     * up here.
     */
    public void setTime(Date time) {
        this.time = time;
    }
}
