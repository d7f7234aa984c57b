/*
 * Holds one task as a mutable bean, together with user-related fields such as userId, progress and
 * completed. taskName and taskContent are trimmed on set, and every other field is stored exactly
 * as passed. Each int code from 1 to 31 appears once across the N_ and D_ constants, but the two
 * prefixes interleave. N_ holds 1 to 10, 22, 28, 30 and 31, while D_ holds 11 to 21, 23 to 27 and
 * 29, so a code's group cannot be found by range.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 任务
 */
@SuppressWarnings("ALL")
public class Task {

    /**
     * id
     */
    private Integer id;

    /**
     * 任务名
     */
    private String taskName;

    /**
     * 任务内容
     */
    private String taskContent;

    /**
     * 任务奖励
     */
    private Integer taskPrize;

    /**
     * 任务目标
     */
    private Integer taskObjective;

    /**
     * 任务类别
     */
    private Integer taskType;

    /**
     * 新手任务
     */
    public static final int N_REGISTER = 1;
    public static final int N_DOWNLOAD = 2;
    public static final int N_COMMENT = 3;
    public static final int N_PRAISE = 4;
    public static final int N_SHARE_GAME = 5;
    public static final int N_SHARE_ACTIVITY = 6;
    public static final int N_LOTTERY = 7;
    public static final int N_SEARCH = 8;
    public static final int N_RECHARGE = 9;
    public static final int N_PERSONAL_INFO = 10;


    /**
     * The D_ block begins at 11, directly after N_PERSONAL_INFO at 10, and runs without a gap to
     * 21.
     */
    public static final int D_LOTTERY = 11;
    public static final int D_DOWNLOAD_THE_GAME = 12;
    public static final int D_DOWNLOAD = 13;
    public static final int D_COMMENT = 14;
    public static final int D_COMMENT_THE_GAME = 15;
    public static final int D_PRAISE = 16;
    public static final int D_PRAISE_THE_GAME = 17;
    public static final int D_SHARE_GAME = 18;
    public static final int D_SHARE_THE_GAME = 19;
    public static final int D_ATTEND_ACTIVITY = 20;
    public static final int D_ATTEND_THE_ACTIVITY = 21;

    /**
     * N_ATTEND_ACTIVITY takes 22, between D_ codes, so an N_ check written as code <= 10 misses
     * it.
     */
    public static final int N_ATTEND_ACTIVITY = 22;
    public static final int D_SHARE_ACTIVITY = 23;
    public static final int D_SHARE_THE_ACTIVITY = 24;
    public static final int D_RECHARGE = 25;
    public static final int D_START_THE_APP = 26;
    public static final int D_RUN_APP_STM = 27;
    public static final int N_START_APP = 28;
    public static final int D_START_APP = 29;
    public static final int N_RUN_APP_STM = 30;
    public static final int N_START_THE_APP = 31;


    /**
     * 当前任务位置
     */
    private Integer position;

    /**
     * 完成状态
     */
    private Integer completed;

    /**
     * 任务子类型
     */
    private Integer taskSubType;

    /**
     * 任务关联活动id
     */
    private Integer asId;

    /**
     * 任务进度
     */
    private Integer progress;

    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 任务类型id
     */
    private Integer taskTypeId;

    /**
     * 任务图标
     */
    private String icon;

    /**
     * 任务关联活动类型
     */
    private Integer asType;

    /**
     * 任务关联的包名
     */
    private String pkgName;

    /**
     * 任务更新时间
     */
    private Date updateTime;

    /**
     * Returns null until setId runs, since the field is a boxed Integer.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        // Trims surrounding whitespace and leaves null as null; for example " Daily Login "
        // becomes "Daily Login".
        this.taskName = taskName == null ? null : taskName.trim();
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        // Follows the same trimming rule as setTaskName.
        this.taskContent = taskContent == null ? null : taskContent.trim();
    }

    public Integer getTaskPrize() {
        return taskPrize;
    }

    public void setTaskPrize(Integer taskPrize) {
        this.taskPrize = taskPrize;
    }

    public Integer getTaskObjective() {
        return taskObjective;
    }

    public void setTaskObjective(Integer taskObjective) {
        this.taskObjective = taskObjective;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Returns the boxed state, or null when it was never set; the class does not derive it from
     * progress.
     */
    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public Integer getTaskSubType() {
        return taskSubType;
    }

    public void setTaskSubType(Integer taskSubType) {
        this.taskSubType = taskSubType;
    }

    public Integer getAsId() {
        return asId;
    }

    public void setAsId(Integer asId) {
        this.asId = asId;
    }

    public Integer getProgress() {
        return progress;
    }

    /**
     * Stores the progress as given; nothing here compares it with taskObjective or updates
     * completed.
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * taskTypeId is a field separate from taskType and taskSubType, and each setter changes only
     * its own field.
     */
    public Integer getTaskTypeId() {
        return taskTypeId;
    }

    public void setTaskTypeId(Integer taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        // Stored untrimmed, unlike the name and content.
        this.icon = icon;
    }

    public Integer getAsType() {
        return asType;
    }

    public void setAsType(Integer asType) {
        this.asType = asType;
    }

    /**
     * Stores the package name as given, without trimming.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }


}
