/*
 * Shows a list of advertisement groups, filling it first from a JSON string cached in preferences
 * under "ad_main", or from the bundled asset when the cache is empty, and then from a network
 * address. Worker threads read the text and pass it in messages to the main-thread handler, which
 * parses it into nested lists and creates or updates the adapter. Each default load goes on to a
 * network fetch, even when parsing fails. Network text replaces the cache only when it is
 * non-empty and differs from the default text. Pulling down fetches again, while loading more is
 * turned off.
 */
package com.melvetro.gc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.melvetro.gc.activity.BaseActivity;
import com.melvetro.gc.adapter.AdvertisementAdapter;
import com.melvetro.gc.parser.Advertisement;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.PullDownListView;
import com.game.gc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.service.EasyPlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MainTab1Activity extends BaseActivity implements
		PullDownListView.OnRefreshListioner {
	private Gson gson;

	private static final int SET_DEFAULT_LIST = 0x000;
	private static final int SET_DEFAULT_LIST_ERROR = 0x001;
	private static final int SET_NET_LIST = 0x002;
	private static final int SET_NET_LIST_ERROR = 0x003;

	private Context mContext;
	/**
	 * resultData keeps the default text that was shown, so getAd_Json can skip a network result
	 * identical to it.
	 */
	private String resultData = "", netResultData = "";
	private AdvertisementAdapter aa = null;
	private LoadingDialogUtil ldu;

	private ListView ad_listview;
	private PullDownListView mPullDownView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay1);
		mContext = this;
		// Registers this tab's handler at the front of the shared MainActivity.handlers list.
		MainActivity.handlers.add(0, handler);
		ldu = new LoadingDialogUtil(mContext);
		ad_listview = (ListView) findViewById(R.id.ad_listview);
		gson = new Gson();
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setMore(false);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setAutoLoadMore(true);
		getDefault_Json();
		ldu.show(R.string.wf_loading);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading dialog, including refresh results.
			ldu.hide();
			switch (msg.what) {
			case SET_DEFAULT_LIST:
				try {
					String string = (String) msg.obj;
					// The JSON must be an array of arrays, e.g. [[{..},{..}],[{..}]] gives two
					// groups of two and one advertisements.
					Type listType = new TypeToken<List<List<Advertisement>>>() {
					}.getType();
					List<List<Advertisement>> list = gson.fromJson(string,
							listType);
					aa = new AdvertisementAdapter(mContext, list, ad_listview);
					ad_listview.setAdapter(aa);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Runs in finally so the network fetch still starts when the cached text fails
					// to parse, giving it a chance to replace that text.
					getAd_Json();
				}

				break;
			case SET_DEFAULT_LIST_ERROR:
				// Tries the cache once more; when it is empty, goes straight to the network.
				String json = AppPreferencesUtil.getStringPref(mContext,
						"ad_main", "");
				if (json.length() > 0) {
					resultData = json;
					handler.sendMessage(handler.obtainMessage(SET_DEFAULT_LIST, json));
				} else {
					getAd_Json();
				}
				break;
			case SET_NET_LIST:
				try {
					String s = (String) msg.obj;
					Log.i("xuxuxu", "json:" + s);
					Type listType = new TypeToken<List<List<Advertisement>>>() {
					}.getType();
					List<List<Advertisement>> list = gson.fromJson(s, listType);
					// Reuses the adapter created by the default list so the view only refreshes.
					if (aa != null) {
						aa.setList(list);
						aa.notifyDataSetChanged();
					} else {
						aa = new AdvertisementAdapter(mContext, list,
								ad_listview);
						ad_listview.setAdapter(aa);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Ends the pull-down indicator whether parsing succeeded or not.
					mPullDownView.onRefreshComplete();
					mPullDownView.setMore(false);
				}
				break;
			case SET_NET_LIST_ERROR:
				mPullDownView.onRefreshComplete();
				mPullDownView.setMore(false);
				break;

			default:
				break;
			}
		}

	};

	// 加载资源文件里的Json数据
	void getDefault_Json() {
		new Thread() {
			public void run() {
				String json = AppPreferencesUtil.getStringPref(mContext,
						"ad_main", "");
				if (json.length() > 0) {
					resultData = json;
					Message message = new Message();
					message.what = SET_DEFAULT_LIST;
					message.obj = resultData;
					handler.sendMessage(message);
				} else {
					try {
						// Decodes the asset as GB2312 and joins the lines without separators.
						InputStream is = getAssets().open("adJson.json");
						InputStreamReader in = new InputStreamReader(is,
								"GB2312");
						BufferedReader buffer = new BufferedReader(in);
						String line = null;
						while ((line = buffer.readLine()) != null) {
							resultData += line;
						}
						in.close();
						if (resultData != null && resultData.length() > 0) {
							// Caches the asset text so later starts read it from preferences
							// instead.
							AppPreferencesUtil.setStringPref(mContext,
									"ad_main", resultData);
							Message message = new Message();
							message.what = SET_DEFAULT_LIST;
							message.obj = resultData;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An asset read error falls back to the cache path in the handler.
						handler.sendEmptyMessage(SET_DEFAULT_LIST_ERROR);
					}
				}

			};
		}.start();
	}

	// 连接网络加载网络最新数据
	void getAd_Json() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection urlConn = null;
				try {
					EasyPlayService easyPlayService = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);

					String strAdd = easyPlayService.getLayoutAddress();
					// A null address ends the refresh without opening a connection.
					if (strAdd == null) {
						handler.sendEmptyMessage(SET_NET_LIST_ERROR);
						return;
					}
					URL url = new URL(strAdd);
					urlConn = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(
							urlConn.getInputStream(), "GB2312");
					BufferedReader buffer = new BufferedReader(in);
					String line = null;
					// Cleared first because the field is reused across refreshes.
					netResultData = "";
					while ((line = buffer.readLine()) != null) {
						netResultData += line;
					}
					in.close();
					// Text equal to the shown default is reported as SET_NET_LIST_ERROR, which
					// only stops the refresh indicator, so identical data is not parsed again.
					if (netResultData != null
							&& !netResultData.equals(resultData)) {
						if (netResultData.length() > 0) {
							AppPreferencesUtil.setStringPref(mContext,
									"ad_main", netResultData);
							Message message = new Message();
							message.what = SET_NET_LIST;
							message.obj = netResultData;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(SET_NET_LIST_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SET_NET_LIST_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SET_NET_LIST_ERROR);
				} finally {
					if (urlConn != null) {
						// Releases the connection on success, early error and exception alike.
						urlConn.disconnect();
					}
				}
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// Posting to the handler starts the fetch from the main thread; the download still runs on
		// its own thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				getAd_Json();
			}
		});

	}

	@Override
	public void onLoadMore() {

		// No paging exists, so a load-more request ends at once and stays disabled.
		mPullDownView.onRefreshComplete();
		mPullDownView.setMore(false);
	}
}
