/*
 * Pairs a recommended Application with its keyword. Both fields are null until set, and the
 * Application is kept by reference.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 猜你喜欢
 */
@SuppressWarnings("unused")
public class GuessYouLike {

    /**
     * 推荐的应用
     */
    private Application recApp;

    /**
     * 关键字
     */
    private String keyWord;


    public Application getRecApp() {
        return recApp;
    }

    public void setRecApp(Application recApp) {
        this.recApp = recApp;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
