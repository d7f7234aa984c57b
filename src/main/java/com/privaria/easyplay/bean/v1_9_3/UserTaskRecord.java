/*
 * Links a user id, a task id and a completion state in a mutable bean whose setters store values
 * unchanged. It also repeats task codes from 1 to 20 under the N_ and D_ prefixes.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 用户任务记录表
 */
@SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "AlibabaMethodTooLong"})
public class UserTaskRecord {
    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 任务id
     */
    private Integer taskId;

    /**
     * 完成状态
     */
    private Integer completed;

    /**
     * 新手任务
     */
    public static final int N_REGISTER = 1;
    // These N_ codes carry the same names and values as codes 1 to 10 in Task.
    public static final int N_DOWNLOAD = 2;
    public static final int N_COMMENT = 3;
    public static final int N_PRAISE = 4;
    public static final int N_SHARE_GAME = 5;
    public static final int N_SHARE_ACTIVITY = 6;
    public static final int N_LOTTERY = 7;
    public static final int N_SEARCH = 8;
    public static final int N_RECHARGE = 9;
    public static final int N_PERSONAL_INFO = 10;


    public static final int D_LOTTERY = 11;
    public static final int D_DOWNLOAD = 12;
    public static final int D_DOWNLOAD_THE_GAME = 13;
    public static final int D_COMMENT = 14;
    public static final int D_COMMENT_THE_GAME = 15;
    public static final int D_PRAISE = 16;
    public static final int D_PRAISE_THE_GAME = 17;
    public static final int D_SHARE_GAME = 18;
    public static final int D_SHARE_THE_GAME = 19;
    public static final int D_ATTEND_ACTIVITY = 20;
    public static final int D_ATTEND_THE_ACTIVITY = 20;

    // Returns null until setUserId runs; the three fields are independent, and none is checked
    // against the others.
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    // Returns whatever Integer was set, null included; no meaning is given to particular values
    // here.
    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }
}
