/*
 * Turns download item events into UI refreshes for a list adapter: start, finish, pause and error
 * rebind the whole list, and error also shows a toast. Progress updates skip the rebind and set
 * progress directly on the button tagged with the download name inside a GameListViewAdapter's
 * list. A null adapter disables all refreshes.
 */
package com.melvetro.gc.download;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.utils.MyApplication;

public class MultiDownloadCb implements MultiDownloadItem.DownloadItemCb {
	private Context context;
	private BaseAdapter adapter;

	public MultiDownloadCb(Context c, BaseAdapter base) {
		this.context = c;
		this.adapter = base;
	}

	public void DownloadError(String name) {
		Toast.makeText(context, MyApplication.getNewId("string", "wf_download_again"), Toast.LENGTH_LONG).show();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	public void DownloadFinish(String name) {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	public void DownloadStart(String name) {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The cast requires a GameListViewAdapter; the catch logs any exception, such as a
	 * ClassCastException, and that update is dropped.
	 */
	public void DownloadUpdate(String name, final int pro, long position) {
		try {
			if (adapter != null) {
				GameListViewAdapter glva = (GameListViewAdapter) adapter;
				DownLoadBtnForList btn = (DownLoadBtnForList)glva.lv.findViewWithTag(name);
				if (btn != null) {
					btn.setDownLoadPro(pro);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void DownloadPause(String name, long position) {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	public void AllPause() {
	}
}
