/*
 * Callback that passes an activity's request code, result code and data.
 */
package com.melvetro.gc.utils;

import android.content.Intent;

public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
