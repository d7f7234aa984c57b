package com.melvetro.gc.widget;

/**
 * 加载gif的线程的动作接口
 *
 */
public interface GifAction {
	/**GIF播放线程动态解析信息的接口**/
	public  void parseOk(boolean parseStatus , int frameIndex);
}
