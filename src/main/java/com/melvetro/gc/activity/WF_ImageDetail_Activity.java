/*
 * Shows a swipeable gallery of images whose URLs arrive in the "urlarray" extra, opening at the
 * index given by the "page" extra. The adapter draws each image from the loader's return value
 * when it has one, and otherwise shows a default background until the loader's callback supplies
 * the drawable.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class WF_ImageDetail_Activity extends Activity  implements HeaderView.OnHeaderClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_imagedetail_activity);
		String[] urlStrings = getIntent().getStringArrayExtra("urlarray");
		HeaderView mHeaderView = (HeaderView) findViewById(R.id.wf_gamedetail_header);
		mHeaderView.setOnHeaderClickListener(this);
		Gallery gallery = (Gallery)findViewById(R.id.wf_imagedetail_gallery);
		gallery.setAdapter(new ImageDetailAdapter(this,urlStrings,gallery));
		// A missing "page" extra falls back to 0, so the gallery opens on the first image.
		int page = getIntent().getIntExtra("page", 0);
		gallery.setSelection(page);
	}


	@Override
	public void OnHeaderClick(View view, int id) {
		// Only header id 1 is handled, and it closes the screen; other ids are ignored.
		switch(id){
		case 1:
			finish();
			break;
		}
	}
	
	private class ImageDetailAdapter extends BaseAdapter{

		private Context mContext;
		private String[] urlStrings;
		private Gallery gallery;
		
		public ImageDetailAdapter(Context context,String[] urlStrings,Gallery gallery){
			mContext = context;
			this.urlStrings = urlStrings;
			this.gallery = gallery;
		}
		@Override
		public int getCount() {
			// A missing "urlarray" extra gives a null array, which is treated as an empty gallery.
			return urlStrings == null ? 0 : urlStrings.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = View.inflate(mContext, R.layout.wf_imagedetail_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.wf_back_ground_bk);
			final String url = urlStrings[position];
			// The tag ties the view to the URL it currently shows, and the load callback finds the
			// view through it.
			imageView.setTag(url);
			
			Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(imageView,url, new ImageLoader.ImageCallback() {
				@Override
				public void iamgeLoaded(ImageView imageView, Drawable imageDrawable,
						String imageString) {
					// Looks the view up by URL rather than using the captured ImageView, so a
					// recycled view now tagged with another URL gets no stale image; if no view
					// carries the tag, nothing is drawn.
					ImageView iv = (ImageView) gallery.findViewWithTag(imageString);
					if(iv != null && imageDrawable != null){
						iv.setBackgroundDrawable(imageDrawable);
					}
				}
			});
			// A non-null return is drawn at once; null leaves the placeholder until the callback
			// fires.
			if(imgCache != null){
				imageView.setBackgroundDrawable(imgCache);
			}else{
				imageView.setBackgroundResource(MyApplication.getNewId("drawable", "wf_defaultbg1"));
			}
			return convertView;
		}
		
	}
	
}
