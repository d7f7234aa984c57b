/*
 * Pairs a count of consecutive sign-in days with the points reward for reaching it; both are boxed
 * Integers that stay null until set.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 签到奖励
 */
@SuppressWarnings("unused")
public class SignPrize {

    /**
     * 连续签到天数
     */
    private Integer loginDays;

    /**
     * 奖励
     */
    private Integer prize;


    public Integer getLoginDays() {
        return loginDays;
    }

    public void setLoginDays(Integer loginDays) {
        this.loginDays = loginDays;
    }

    public Integer getPrize() {
        return prize;
    }

    public void setPrize(Integer prize) {
        this.prize = prize;
    }
}
