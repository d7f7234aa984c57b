/*
 * Holds the six built-in avatar drawable ids, looked up by resource name. A head index 0 to 5 maps
 * to one of them; any other index throws ArrayIndexOutOfBoundsException.
 */
package com.melvetro.gc.utils;

public class UserHead {
	private int[] userHeads;

	public UserHead() {
		int[] resources = { MyApplication.getNewId("drawable", "wf_head_1"),
				MyApplication.getNewId("drawable", "wf_head_2"),
				MyApplication.getNewId("drawable", "wf_head_3"),
				MyApplication.getNewId("drawable", "wf_head_4"),
				MyApplication.getNewId("drawable", "wf_head_5"),
				MyApplication.getNewId("drawable", "wf_head_6") };
		setUserHeads(resources);		
	}

	public int[] getUserHeads() {
		return userHeads;
	}

	/**
	 * Replaces the whole array, which changes the valid index range for `getUserHeadsById`.
	 */
	public void setUserHeads(int[] userHeads) {
		this.userHeads = userHeads;
	}

	public int getUserHeadsById(int id) {
		return userHeads[id];
	}

}
