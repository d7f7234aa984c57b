/*
 * Starts DownloadService's update download and shows its progress in a bar and a percent label.
 * When the download finishes it installs the update and closes. On error it runs the UpdateCb
 * default handling and then closes.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.service.DownloadService;

/**
 * 软件升级界面：从升级服务器（extra "server"）下载新版本，显示进度，完成后安装。
 */
public class UpdateActivity extends Activity {
	private ProgressBar bar;
	private TextView percent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wf_update_title);
		setContentView(R.layout.wf_update);
		bar = (ProgressBar) findViewById(R.id.wf_update_bar);
		percent = (TextView) findViewById(R.id.wf_update_percent);
		DownloadService.downloadUpdate(this, getIntent().getStringExtra("server"),
				new DownloadService.UpdateCb(this) {
					// progress is already a percentage, so it goes straight into both the bar and
					// the label. position is not used here.
					public void DownloadUpdate(String name, int progress, long position) {
						bar.setProgress(progress);
						percent.setText(progress + "%");
					}

					public void DownloadFinish(String name) {
						DownloadService.installUpdate(UpdateActivity.this);
						finish();
					}

					public void DownloadError(String name) {
						// Runs the base UpdateCb error handling before the screen is closed.
						super.DownloadError(name);
						finish();
					}
				});
	}
}
