/*
 * Holds one app start: the channel, the user id, the start time and how long the app ran. Fields
 * are null until set, and nothing checks that the run time is positive.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 启动记录
 */
@SuppressWarnings("unused")
public class StartRecord {

    /**
     * 渠道号
     */
    private String channelId;

    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 启动时间
     */
    private Date startTime;

    /**
     * 运行时长（秒）
     */
    private Integer runTime;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Counted in seconds, so 90 means a minute and a half; it is a boxed Integer that is null
     * until set.
     */
    public Integer getRunTime() {
        return runTime;
    }

    public void setRunTime(Integer runTime) {
        this.runTime = runTime;
    }
}
