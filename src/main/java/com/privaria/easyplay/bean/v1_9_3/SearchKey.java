/*
 * Wraps one search keyword string, which is null until set and stored as given.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 搜索关键字
 */
@SuppressWarnings("unused")
public class SearchKey {

    /**
     * 关键字
     */
    private String keyWord;


    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
