/*
 * Holds one activity's data as a mutable bean. Each instance field is a boxed value or reference
 * that stays null until its setter runs, and each getter returns exactly what was stored. Setters
 * copy their argument straight into the field, except setTitle and setContent, which trim
 * whitespace first. The int codes 1 to 7 sit beside the Integer activityType field, but nothing
 * here checks that the field holds one of them.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;
import java.util.List;

/**
 * 活动
 */
@SuppressWarnings("unused")
public class Activity {

    /**
     * 普通活动
     */
    public static final int ORDINARY_ACTIVITY = 1;

    /**
     * 普通活动
     */
    public static final int COMMON_ACTIVITY = 2;

    /**
     * 特殊活动
     */
    public static final int SPECIAL_ACTIVITY = 3;

    /**
     * 消费返利活动
     */
    public static final int CONSUME_ACTIVITY = 4;

    /**
     * 楼层活动
     */
    public static final int FLOOR_ACTIVITY = 5;

    /**
     * 叮咚活动
     */
    public static final int DING_ACTIVITY = 6;

    /**
     * 手游代售店活动
     */
    public static final int GAMEPHONE_ACTIVITY = 7;

    /**
     * 活动id
     */
    private Integer id;

    /**
     * 活动标题
     */
    private String title;

    /**
     * 活动开始时间
     */
    private Date startTime;

    /**
     * 活动结束时间
     */
    private Date endTime;

    /**
     * 分享几篇后转正式
     */
    private Integer sharedNum;

    /**
     * 转正式换几次卡
     */
    private Integer changeToEnroll;

    /**
     * 阅读几篇
     */
    private Integer readNum;

    /**
     * 参与的人数
     */
    private Integer attendPersonNum;


    /**
     * 是否能中奖
     */
    private Integer winRecord;

    /**
     * 活动内容
     */
    private String content;

    /**
     * 活动奖品
     */
    private List<Prize> prizes;

    /**
     * 活动图片
     */
    private List<String> pics;

    /**
     * 活动icon地址
     */
    private String appIcon;

    /**
     * 活动是否关闭
     */
    private Boolean closed;

    /**
     * 游戏应用
     */
    private Application app;

    /**
     * 游戏应用的名称
     */
    private String appName;

    /**
     * 最大参与人数
     */
    private Integer maxPersonNum;

    /**
     * 奖励额度
     */
    private Integer rewardIntegral;

    /**
     * 最新活动
     */
    private Integer latest;

    /**
     * 领奖截止时间
     */
    private Date awardDeadline;

    /**
     * 活动类型
     */
    private Integer activityType;

    /**
     * 消费返利条件
     */
    private Integer consumeIntegral;


    /**
     * Returns null, not zero, when no id was set, so unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Trims leading and trailing whitespace and keeps null as null instead of throwing; for
        // example "  Summer Draw " is stored as "Summer Draw", and a title of only spaces becomes
        // an empty string.
        this.title = title == null ? null : title.trim();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        // Stores the caller's Date instance itself, so later changes made through the caller's
        // reference also change this activity's start time.
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getSharedNum() {
        return sharedNum;
    }

    public void setSharedNum(Integer sharedNum) {
        this.sharedNum = sharedNum;
    }

    public Integer getChangeToEnroll() {
        return changeToEnroll;
    }

    public void setChangeToEnroll(Integer changeToEnroll) {
        this.changeToEnroll = changeToEnroll;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public Integer getAttendPersonNum() {
        return attendPersonNum;
    }

    public void setAttendPersonNum(Integer attendPersonNum) {
        this.attendPersonNum = attendPersonNum;
    }

    public Integer getWinRecord() {
        return winRecord;
    }

    public void setWinRecord(Integer winRecord) {
        this.winRecord = winRecord;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Follows the same trimming rule as setTitle: null stays null, and content made only of
        // spaces becomes empty.
        this.content = content == null ? null : content.trim();
    }


    /**
     * Returns the stored list itself, so adding or removing through the result changes this
     * activity's prizes.
     */
    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Keeps the given list reference, so the caller and this object share one list afterwards.
     */
    public void setPrizes(List<Prize> prizes) {
        this.prizes = prizes;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * Returns a Boolean that is null until set; testing the unboxed value in an if throws
     * NullPointerException in that case.
     */
    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Application getApp() {
        return app;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Stores the name untrimmed, unlike setTitle, so surrounding spaces survive.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getMaxPersonNum() {
        return maxPersonNum;
    }

    public void setMaxPersonNum(Integer maxPersonNum) {
        this.maxPersonNum = maxPersonNum;
    }

    public Integer getRewardIntegral() {
        return rewardIntegral;
    }

    public void setRewardIntegral(Integer rewardIntegral) {
        this.rewardIntegral = rewardIntegral;
    }

    public Integer getLatest() {
        return latest;
    }

    public void setLatest(Integer latest) {
        this.latest = latest;
    }

    public Date getAwardDeadline() {
        return awardDeadline;
    }

    public void setAwardDeadline(Date awardDeadline) {
        this.awardDeadline = awardDeadline;
    }

    /**
     * May return any Integer, including null or a value outside 1 to 7, because setActivityType
     * accepts whatever it is given.
     */
    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public Integer getConsumeIntegral() {
        return consumeIntegral;
    }

    public void setConsumeIntegral(Integer consumeIntegral) {
        this.consumeIntegral = consumeIntegral;
    }
}
