/*
 * Loads the famous-supplier list once in onCreate through Main_Advertisements and shows it with
 * Main_FamousSupplier_Adapter. A FAMOUSSUPPLIER_LIST reply replaces supplierList wholesale, and
 * ERROR shows a retry toast. Every reply, handled or not, closes the loading dialog. Tapping a row
 * opens VendorGameListActivity with that supplier's id and name.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetro.gc.adapter.Main_FamousSupplier_Adapter;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * 知名厂商列表。点击一个厂商打开该厂商的游戏列表(VendorGameListActivity)。
 */
public class WF_FamousSupplier_Activity extends Activity implements AdapterView.OnItemClickListener {

	private List<Supplier> supplierList = new ArrayList<Supplier>();
	private Main_FamousSupplier_Adapter adapter;
	private SecondTitle mainTitle;
	private ListView lv = null;
	private Context mContext;
	private LoadingDialogUtil ldu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
		super.onCreate(savedInstanceState);
		// Uses the same layout as the boutique list, so the maintitle, imageView1 and
		// wf_vendor_list ids are found the same way.
		setContentView(MyApplication.getNewId("layout", "wf_vendor_game_list1"));
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		ldu = new LoadingDialogUtil(this);

		mainTitle = (SecondTitle) findViewById(MyApplication.getNewId("id", "maintitle"));
		mainTitle.setTitle(getResources().getString(MyApplication.getNewId("string", "wf_famoussupplier")));
		mainTitle.setBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(MyApplication.getNewId("id", "wf_vendor_list"));
		lv.setOnItemClickListener(this);
		adapter = new Main_FamousSupplier_Adapter(mContext, supplierList, lv);
		lv.setAdapter(adapter);

		ldu.show(MyApplication.getNewId("string", "wf_loading_wait"));
		// 位置参数非0:版本号没有变化时也会回复 FAMOUSSUPPLIER_LIST_SAME,对话框得以关闭
		Main_Advertisements adv = new Main_Advertisements(mContext);
		adv.getFamousSupplierList(1, mHandler);
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Main_Advertisements.FAMOUSSUPPLIER_LIST:
				// Clearing before addAll means a repeated reply replaces the rows instead of
				// duplicating them.
				supplierList.clear();
				supplierList.addAll((List<Supplier>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case Main_Advertisements.ERROR:
				Toast.makeText(mContext, getResources().getString(
						MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();
				break;
			// Any other reply keeps the current list and only falls through to hide the dialog.
			default:
				break;
			}
			ldu.hide();
		}
	};

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Supplier supplier = supplierList.get(position);
		Intent intent = new Intent();
		intent.setClass(mContext, VendorGameListActivity.class);
		// The supplier id and name are sent under the keys GameId and GameType.
		intent.putExtra("GameId", supplier.getId().intValue());
		intent.putExtra("GameType", supplier.getName());
		startActivity(intent);
	}
}
