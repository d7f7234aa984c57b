/*
 * Carries a backend response made of an int error code that starts at 0, a message text and an
 * arbitrary result object. It also holds three Integer lists that start empty, so their add
 * methods work on a new instance without any setup.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台请求响应结果
 */
@SuppressWarnings("unused")
public class Result {

    /**
     * 错误码
     */
    protected int error;

    /**
     * 返回结果消息文本
     */
    protected String rst;

    public static final int NOTASK = 0;

    public static final int INITTASK = 1;

    public static final int DAILYTASK = 2;

    /**
     * 关联的任务id
     */
    protected List<Integer> taskId = new ArrayList<>();

    /**
     * 奖励
     */
    protected List<Integer> prize = new ArrayList<>();

    /**
     * 结果标识符
     */
    protected List<Integer> rstFlag = new ArrayList<>();

    /**
     * 返回结果对象
     */
    protected Object resultObj;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getRst() {
        return rst;
    }

    public void setRst(String rst) {
        this.rst = rst;
    }

    /**
     * Returns the live list, so elements added through it or through addTaskId show up in both.
     */
    public List<Integer> getTaskId() {
        return taskId;
    }

    /**
     * Appends to the end of the list; duplicates and null are kept, because ArrayList accepts
     * both.
     */
    public void addTaskId(Integer taskId) {
        this.taskId.add(taskId);
    }

    public List<Integer> getPrize() {
        return prize;
    }

    public void addPrize(Integer prize) {
        this.prize.add(prize);
    }


    /**
     * Typed as Object, so callers must cast the result to the type they expect.
     */
    public Object getResultObj() {
        return resultObj;
    }

    public void setResultObj(Object resultObj) {
        this.resultObj = resultObj;
    }

    public List<Integer> getRstFlag() {
        return rstFlag;
    }

    public void addRstFlag(Integer rstFlag) {
        this.rstFlag.add(rstFlag);
    }


}
