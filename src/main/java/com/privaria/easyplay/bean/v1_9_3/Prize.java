/*
 * Describes one prize and, once it is won, who won it and when: name, type label, picture, the
 * prize's point value, the points a draw costs, the winner's user name and the win time. All
 * fields are independent and unchecked. Nothing links consumptionPoints to the LOTTERY_TYPE plans
 * or works out a result from the two point values.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 奖品
 */
@SuppressWarnings("unused")
public class Prize {

    /**
     * 奖品名称
     */
    private String prizeName;

    /**
     * 奖品类型
     */
    private String prizeType;

    /**
     * 奖品图片
     */
    private String picture;

    /**
     * 奖品积分值
     */
    private Integer integralValue;

    /**
     * 抽奖消耗积分
     */
    private Integer consumptionPoints;

    /**
     * 中奖用户名
     */
    private String userName;

    /**
     * 中奖时间
     */
    private Date winnTime;


    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Point value of the prize itself, kept apart from consumptionPoints, the cost of a draw; a
     * net result, e.g. 100 won minus 50 spent, is left to the caller.
     */
    public Integer getIntegralValue() {
        return integralValue;
    }

    public void setIntegralValue(Integer integralValue) {
        this.integralValue = integralValue;
    }

    public Integer getConsumptionPoints() {
        return consumptionPoints;
    }

    public void setConsumptionPoints(Integer consumptionPoints) {
        this.consumptionPoints = consumptionPoints;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored win-time Date, not a copy, so edits through it change this prize.
     */
    public Date getWinnTime() {
        return winnTime;
    }

    public void setWinnTime(Date winnTime) {
        this.winnTime = winnTime;
    }
}
