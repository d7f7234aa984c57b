/*
 * Defines two sets of int codes and nothing else, one under the CONTENT_ prefix and one under
 * PAGE_. The two sets reuse numbers, so 1 is both CONTENT_ACTIVITY and PAGE_SUPPLIER, and a value
 * only has meaning once you know which set it comes from.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 用户点击记录相关实体
 */
@SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "AlibabaMethodTooLong"})
public class UserClickRecord {

    // CONTENT_ codes run from 1 to 15 with no gap.
    public static final int CONTENT_ACTIVITY = 1;

    public static final int CONTENT_GAME = 2;

    public static final int CONTENT_TOP = 3;

    public static final int CONTENT_RECLIST = 4;

    public static final int CONTENT_SUPPLIER = 5;

    public static final int CONTENT_NEW = 6;

    public static final int CONTENT_LASTEST = 7;

    public static final int CONTENT_HOTEST = 8;

    public static final int CONTENT_DIY = 9;

    public static final int CONTENT_PAY = 10;

    public static final int CONTENT_SUPPLIERLIST = 11;

    public static final int CONTENT_GAMENEWS = 12;

    public static final int CONTENT_CLASSES = 13;

    public static final int CONTENT_MYGAME = 14;

    /**
     * 内容：游戏任务
     */
    public static final int CONTENT_TASK = 15;

    // PAGE_ codes are 1, 2, 5 and 8 to 19; 3, 4, 6 and 7 are not assigned.
    public static final int PAGE_SUPPLIER = 1;

    public static final int PAGE_MAIN = 2;

    public static final int PAGE_PAY = 5;

    public static final int PAGE_ACTIVITY = 10;

    public static final int PAGE_GAMETYPE = 11;

    public static final int PAGE_REC = 12;

    public static final int PAGE_ACTIVITYDETAIL = 13;

    public static final int PAGE_NEWS = 14;

    public static final int PAGE_CLASSES = 15;

    public static final int PAGE_TOP = 16;

    public static final int PAGE_DIY = 17;

    public static final int PAGE_SEARCH = 18;

    /**
     * 页面：推荐游戏页面
     */
    public static final int PAGE_MAINREC = 19;

    // Although declared last, these are numbered 8 and 9, so they fall between PAGE_PAY at 5 and
    // PAGE_ACTIVITY at 10.
    public static final int PAGE_HOTEST = 8;

    public static final int PAGE_LATEST = 9;
}
