/*
 * Holds one user click row, with user id, content id, content type and source id as plain ints
 * defaulting to 0, filled column by column by the click database helper's query.
 */
package com.melvetro.gc.db;

/**
 * 用户点击记录数据模型
 */
public class UserClickRecord {
	
	/**用户id*/
	private int userid = 0;
	/**内容id*/
	private int relevance = 0;
	/**内容类型*/
	private int type = 0;
	/**来源id*/
	private int fromid = 0;
	
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getRelevance() {
		return relevance;
	}
	public void setRelevance(int relevance) {
		this.relevance = relevance;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getFromid() {
		return fromid;
	}
	public void setFromid(int fromid) {
		this.fromid = fromid;
	}
	
}
