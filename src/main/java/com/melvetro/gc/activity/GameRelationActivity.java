/*
 * Shows a web page for one game under a header titled with its name, and lets the header's
 * download option start, resume, launch or install that game. onCreate keeps the intent extras in
 * bundle, copies them into a GameInfor and loads the "url" extra into the WebView. startDownload
 * needs mounted external storage, looks up an existing download record by APK name and acts on its
 * state; with no record it launches the installed game or starts a new download from the
 * GameInfor. The back key walks web history before leaving the screen.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class GameRelationActivity extends Activity implements HeaderView.OnHeaderClickListener
{
    private WebView wv;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wf_gamerelation);
        mContext = this;
        // ldu and bundle are assigned before initHeaderView and initWebView because both depend on
        // them.
        ldu = new LoadingDialogUtil(mContext);
        bundle = getIntent().getExtras();
        initHeaderView();
        String url = getIntent().getStringExtra("url");
        initWebView(url);
    }

    private void initHeaderView()
    {
        final String title = bundle.getString("appName");
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setOnHeaderClickListener(GameRelationActivity.this);
        header.setHeaderTitle(title);

        // Missing long extras come back as 0 and missing strings as null, so the GameInfor may
        // hold empty values when the intent lacks keys.
        infor = new GameInfor();
        infor.SetGameID(bundle.getLong("appID"));
        infor.SetGameName(bundle.getString("appName"));
        infor.SetPackageName(bundle.getString("packageName"));
        infor.SetDownUri(bundle.getString("downloadUrl"));
        infor.SetIcoName(bundle.getString("imageName"));
        infor.SetPackageSize(bundle.getString("packagesize"));
        infor.SetGameAPKname(bundle.getString("packageAPKname"));
        infor.SetGameIntroduce(bundle.getString("gameintroduce"));
        infor.SetGameVersion(bundle.getString("version"));
        infor.SetGameVersionCode(bundle.getLong("versionCode"));
        infor.SetGameType(bundle.getString("type"));
        infor.SetGameDate(bundle.getString("date"));
        infor.SetGameDing(bundle.getLong("ding"));
        infor.SetGamePicsList(bundle.getStringArrayList("pics"));
        infor.SetGameIcoUri(bundle.getString("imageIcoUri"));

    }

    private void initWebView(String url)
    {
        wv = (WebView) findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true); // 支持Js
        wv.getSettings().setAppCacheEnabled(true);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // The loading dialog is shown at every page start and hidden in onPageFinished.
                ldu.show(R.string.wf_loading_wait);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link opens in this WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                ldu.hide();
            }

        });
        wv.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }
        });

        wv.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength)
            {
                // Downloads started from the page are handed to a view intent for the system to
                // handle, not to MultiDownloadService.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wv.loadUrl(url);
    }

    @Override
    public void OnHeaderClick(View v, int option)
    {
        // Option values other than back and 8 are ignored.
        switch (option)
        {
            case HeaderView.OPTION_BACK:
                finish();
                break;
            case 8:
                startDownload();
                break;
        }
    }

    /**
     * Holds the download record from the latest startDownload lookup.
     */
    private MultiDownLoadDBHelper.Info mInfo = null;
    private GameInfor infor = null;
    private Bundle bundle;
    private LoadingDialogUtil ldu = null;

    private void startDownload()
    {
        try
        {
            // Without mounted external storage, no lookup happens and only a toast is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {

                // The lookup key is the same "packageAPKname" extra stored in infor as the APK
                // name.
                mInfo = MultiDownloadService.getDownloadInfoByName(bundle
                        .getString("packageAPKname"));
                if (mInfo != null)
                {
                    // States 1 and 2 only show a toast, 3 restarts the download with false as the
                    // last argument, 5 and 6 with true, 4 launches or installs; any other state
                    // does nothing.
                    switch (mInfo.state)
                    {
                        case 1:
                        case 2:
                            Toast.makeText(mContext, R.string.wf_upd_title, Toast.LENGTH_LONG)
                                    .show();

                            break;

                        case 3:
                            MultiDownloadService.startDownload(mInfo.id,
                                    mInfo.name, mInfo.url, mInfo.appname,
                                    mInfo.appicon, mInfo.appsize, mInfo.pkname, false);

                            break;

                        case 4:
                            // 已安装则启动游戏，否则启动安装流程
                            if (MyApplication.judgeInstalled(mInfo.pkname, mContext))
                            {
                                // 启动游戏
                                MyApplication.lauchGame(mInfo.pkname, mContext);
                            }
                            else
                            {
                                // 启动安装流程
                                MyApplication.startInstall(mInfo.name, mContext);
                            }

                            break;

                        case 5:
                        case 6:
                            MultiDownloadService.startDownload(mInfo.id,
                                    mInfo.name, mInfo.url, mInfo.appname,
                                    mInfo.appicon, mInfo.appsize, mInfo.pkname, true);
                    }

                }
                else
                {
                    // With no record, an installed game is launched and otherwise a new download
                    // starts from the extras, with the icon URL built from a fixed host prefix
                    // plus the icon name.
                    if (MyApplication.judgeInstalled(infor.GetPackageName(),
                            mContext))
                    {
                        MyApplication.lauchGame(infor.GetPackageName(), mContext);
                    }
                    else
                    {
                        // 初始下載
                        final String iconUrl = "http://203.0.113.42/static/"
                                + infor.GetIcoName();
                        MultiDownloadService.startDownload(infor.GetGameID(),
                                infor.GetGameAPKname(), infor.GetDownUri(),
                                infor.GetGameName(), iconUrl,
                                infor.GetPackageSize(), infor.GetPackageName(), true);
                    }
                }

            }
            else
            {
                Toast.makeText(mContext, R.string.wf_no_sdcard, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any exception is printed and the user gets no message.
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the WebView's history; only when there is none does normal back
        // handling finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
        {
            wv.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
