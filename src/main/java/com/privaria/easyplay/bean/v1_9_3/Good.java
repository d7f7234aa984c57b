/*
 * Describes one item in the points shop: its id, its gold cost and its picture. The boxed Integer
 * fields stay null until set, so unboxing getGolds() to an int before then throws a
 * NullPointerException.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 积分商城商品
 */
@SuppressWarnings("unused")
public class Good {

    /**
     * 商品id
     */
    private Integer id;

    /**
     * 所需金币
     */
    private Integer golds;

    /**
     * 商品图片
     */
    private String pic;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGolds() {
        return golds;
    }

    public void setGolds(Integer golds) {
        this.golds = golds;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
