/*
 * Defines only the lottery plans. Each constant carries a fixed index, 1 and 2, that getIndex()
 * returns; ordinal() would give 0 and 1 instead.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 抽奖奖品
 */
@SuppressWarnings("unused")
public class LotteryPrize {

    /**
     * 抽奖方案
     */
    public enum LOTTERY_TYPE {
        /**
         * 消耗50积分
         */
        CONSUM50POINTS(1),

        /**
         * 消耗150积分
         */
        CONSUM150POINTS(2);

        private final int index;

        LOTTERY_TYPE(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

}
