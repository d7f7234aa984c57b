/*
 * Data holder for one activity notification, with boxed nullable fields and plain getters and
 * setters but no logic. The Date is stored and returned by reference, so changing the object that
 * was passed in or handed out also changes this notification.
 */
package com.privaria.easyplay.bean;

import java.util.Date;

/**
 * 活动通知
 */
@SuppressWarnings("unused")
public class ActivityNotification {

    /**
     * 通知id
     */
    private Integer id;

    /**
     * 关联的活动id
     */
    private Integer activityId;

    /**
     * 通知类型
     */
    private Integer noticeType;

    /**
     * 通知标题
     */
    private String noticeTitle;

    /**
     * 通知内容
     */
    private String noticeContent;

    /**
     * 创建时间
     */
    private Date createTime;


    /**
     * id and the other Integer fields are null until set, and unboxing a null one to int throws
     * NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
