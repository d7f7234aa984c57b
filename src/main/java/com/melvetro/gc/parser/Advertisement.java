/*
 * Plain data holder filled by Gson. The four public layout fields are read directly. id, title,
 * type, imgUrl and pictype describe the tap target and the picture and are reached through getters
 * and setters. Every field is a boxed type, so a key missing from the JSON stays null rather than
 * 0 or false.
 */
package com.melvetro.gc.parser;

/**
 * 首页广告位(广告布局JSON中的一格),由Gson按 List&lt;List&lt;Advertisement&gt;&gt; 解析:
 * 外层一项为一行,内层为该行的各个广告位(最多四个)。
 * isDisplay/size/width/height 由 AdvertisementAdapter 直接读取。
 */
public class Advertisement {

	/**
	 * 是否显示该广告位
	 */
	public Boolean isDisplay;

	/**
	 * 一行显示几张图(1 整行, 2 半行)
	 */
	public Integer size;

	/**
	 * 图片原始宽度
	 */
	public Integer width;

	/**
	 * 图片原始高度
	 */
	public Integer height;

	/**
	 * 跳转目标的id(活动、应用、分类、专题、厂商或DIY列表的id)
	 */
	private Integer id;

	/**
	 * 标题(目标页面的标题)
	 */
	private String title;

	/**
	 * 跳转类型(1活动 2应用 3分类 4专题 5厂商 6动态 7最新 8最热 9DIY列表 10付费游戏 11知名厂商)
	 */
	private Integer type;

	/**
	 * 图片地址
	 */
	private String imgUrl;

	/**
	 * 图片类型(0 普通图片, 1 GIF)
	 */
	private Integer pictype;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Integer getPictype() {
		return pictype;
	}

	public void setPictype(Integer pictype) {
		this.pictype = pictype;
	}
}
