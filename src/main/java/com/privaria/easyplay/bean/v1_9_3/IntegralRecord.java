/*
 * Records one change to a user's points: whose points changed, by how much, why and when. The
 * amount is a boxed Integer taken as given, and no method here applies it to any balance.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 积分变动记录
 */
@SuppressWarnings("unused")
public class IntegralRecord {

    /**
     * 用户名
     */
    private String userName;

    /**
     * 变动积分
     */
    private Integer changeIntegral;

    /**
     * 备注
     */
    private String remark;

    /**
     * 时间
     */
    private Date time;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getChangeIntegral() {
        return changeIntegral;
    }

    public void setChangeIntegral(Integer changeIntegral) {
        this.changeIntegral = changeIntegral;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored Date reference, so edits through it change this record's time.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
