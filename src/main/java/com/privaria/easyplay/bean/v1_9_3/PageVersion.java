/*
 * Holds only the PAGE_TYPE enum, whose constants carry the fixed indexes 1, 3, 4, 5 and 6. There
 * is no 2, so the index cannot be derived from ordinal(): SHUTTER has ordinal 4 but index 6.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 页面版本
 */
@SuppressWarnings("unused")
public class PageVersion {

    /**
     * 页面类型
     */
    public enum PAGE_TYPE {
        /**
         * 知名厂商
         */
        FAMOUS_SUPPLIER(1),

        /**
         * 网络游戏
         */
        ONLINE_GAME(3),

        /**
         * 知名单机
         */
        FAMOUS_LOCAL_GAME(4),

        /**
         * 付费游戏
         */
        PAY_GAME(5),

        /**
         * 百叶窗
         */
        SHUTTER(6);

        private final int index;

        PAGE_TYPE(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

}
