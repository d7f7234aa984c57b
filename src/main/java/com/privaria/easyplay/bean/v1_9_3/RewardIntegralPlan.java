/*
 * Describes one way to earn points: a rule text, the number of points it gives and a remark. The
 * nested REWARD_TYPE enum gives fixed indexes for download (1) and comment (2). No field of this
 * class stores a reward type, so pairing a plan with its type is up to the caller.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 积分奖励方案
 */
@SuppressWarnings("unused")
public class RewardIntegralPlan {

    /**
     * 奖励类型
     */
    public enum REWARD_TYPE {
        /**
         * 下载游戏
         */
        DOWNLOAD(1),

        /**
         * 评论游戏
         */
        COMMENT(2);

        private final int index;

        REWARD_TYPE(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 规则
     */
    private String rule;

    /**
     * 奖励积分
     */
    private Integer rewardIntegral;

    /**
     * 备注
     */
    private String remark;


    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Boxed value that is null until set, so unboxing it early throws.
     */
    public Integer getRewardIntegral() {
        return rewardIntegral;
    }

    public void setRewardIntegral(Integer rewardIntegral) {
        this.rewardIntegral = rewardIntegral;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
