/*
 * Shows an upgrade page in a WebView. When that page starts a download, it compares the version
 * code from the launching intent with the installed one. If the server's is newer and the
 * upgrade-now preference is true, it shows a dialog that only its buttons can close. Confirming
 * runs MyDownloadTask on a background thread, which fetches the file through DownloadFileUtil,
 * sends progress to the dialog builder, and hands the file to the package installer. The dialog
 * buttons and the task coordinate through isOnlyClickOnce and the application's continue-download
 * flag.
 */
package com.quarero.menuishopdisplay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.callback.OnProgressChangedListener;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.customview.DownloadApkDialog;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.util.DownloadFileUtil;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

@ContentView (R.layout.activity_download)
public class DownloadApkActivity extends BaseActivity{

	
	@ViewInject(R.id.download_webview)
	private WebView MyWebView;
	@ViewInject(R.id.tv_download)
	private TextView tvDownload;
	@ViewInject(R.id.progressbar)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.progresstv)
	private TextView tvProgressBar;
	private String versionCode;
	private String versionName;
	private File downLoadFile;
	private String downloadurl;
	private DownloadApkDialog mDownLoadApkDialog; 
	private MyDownloadTask mDownloadTask;
	@ViewInject (R.id.iv_cancel) private ImageView ivCancel;
	@ViewInject (R.id.relative)private RelativeLayout relativLayout;
	
	
	@Override
	protected void afterViewCreated() {
		// These extras come from the launching intent; versionCode is later passed to
		// Integer.parseInt, so a missing or non-numeric value throws when the download starts.
		downloadurl = getIntent().getStringExtra(Constants.DOWNLOAD_URL);
		versionCode = getIntent().getStringExtra(Constants.VERSION_CODE);
		versionName = getIntent().getStringExtra(Constants.VERSION_NAME);
		
		initWebView(downloadurl);
	}
	
	@OnClick (R.id.iv_cancel) private void goBack(View v){
		// Clearing the preference means checkIsNeedUpgrade will not show the dialog again until
		// the flag is set back to true.
		PreferencesUtil.putBoolean(Constants.IS_NEED_UPGRADE_NOW, false);
		finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String downloadUrl){
		
		MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.setWebViewClient(new WebViewClient(){
          	// Each link is loaded into this same WebView and true is returned, so navigation never
          	// leaves the activity.
          	public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);
				return true;
			}
          	@Override
          	public void onPageFinished(WebView view, String url) {
          		super.onPageFinished(view, url);
          		// The loading layout stays visible until the first page finishes; after that only
          		// the WebView shows.
          		relativLayout.setVisibility(View.GONE);
          		MyWebView.setVisibility(View.VISIBLE);
          	}
        });
        
        MyWebView.loadUrl(downloadUrl);
        MyWebView.setDownloadListener(new MyWebViewDownLoadListener());        
        
	
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Only the download URL is used; the content type and length reported by the WebView
			// are ignored.
			checkIsNeedUpgrade(versionCode,versionName,url);
		}
	}
	
	public void checkIsNeedUpgrade(String ServerVersionCode, String versionName,final String downloadUrl) {
		// This logs the field versionCode, not the ServerVersionCode parameter; both normally hold
		// the same intent value.
		LogUtils.e("versionCode："+versionCode+"  versionName："+versionName);
   		int currentApkVersionCode = Util.getAppVersion();
   		int serverApkVersionCode = Integer.parseInt(ServerVersionCode);
   		LogUtils.e("apkCode："+currentApkVersionCode);
   		// Example: installed 12 and server "13" shows the prompt, while server "12" does not. An
   		// installed code of 0 or less never prompts.
   		if(currentApkVersionCode > 0 
   				&&  serverApkVersionCode > currentApkVersionCode){
			boolean isNeedUpgreadNow = PreferencesUtil.getBoolean(
					Constants.IS_NEED_UPGRADE_NOW, false);
			if (isNeedUpgreadNow) {
				// 检查到有新的更新直接弹出对话框去更新最新版客户端

				final DownloadApkDialog.Builder builder = new DownloadApkDialog.Builder(
						this);
				builder.setTitle("检测到售点KPI有新版本" + "\tv" + versionName);
				builder.setPositiveButton("确定下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Repeated taps cannot start a second thread. The flag is reset on
								// cancel, on a null file, on a download exception and on an
								// install exception.
								if (!isOnlyClickOnce) {
									MainApplication.getInstance()
											.setContinuteDownload(true);
									mDownloadTask = new MyDownloadTask(
											downloadUrl,
											builder);
									
									mDownloadTask.start();
									isOnlyClickOnce = true;
									
									PreferencesUtil.putBoolean(
											Constants.IS_NEED_UPGRADE_NOW,
											false);
								}
							}
						});
				builder.setNegativeButton("取消下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								PreferencesUtil.putBoolean(
										Constants.IS_NEED_UPGRADE_NOW, false);
								MainApplication.getInstance()
										.setContinuteDownload(false);
								isOnlyClickOnce = false;
							}
						});
				mDownLoadApkDialog = builder.create();
				// Both cancel paths are disabled, so the dialog only closes through its buttons or
				// through the task.
				mDownLoadApkDialog.setCancelable(false);
				mDownLoadApkDialog.setCanceledOnTouchOutside(false);
				mDownLoadApkDialog.show();
			}
		}
	}
	
	 boolean isOnlyClickOnce = false;
	// Runs the download off the UI thread and acts as the progress listener, forwarding values to
	// the dialog builder it was given.
	class MyDownloadTask extends Thread implements OnProgressChangedListener {

		private String downloadUrl;
		private DownloadApkDialog.Builder dialog;
		public MyDownloadTask(){}
		public MyDownloadTask(String downloadUrl, DownloadApkDialog.Builder builder) {

			this.downloadUrl = downloadUrl;
			this.dialog = builder;
		}
		
		public void run() {
			super.run();
			try {
				// The listener is registered before the fetch so that length and progress
				// callbacks reach this task's builder.
				DownloadFileUtil.setOnProgressChangedListener(this);
				downLoadFile = DownloadFileUtil.getFileFromServer(downloadUrl);
				
				// A null file is reported as no SD card mounted; the cleanup is posted to the UI
				// thread because it touches the dialog and shows a toast.
				if (downLoadFile == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Util.showToast("没有挂载SD卡");
							mDownLoadApkDialog.dismiss();
							MainApplication.getInstance().setContinuteDownload(false);
							isOnlyClickOnce = false;
						}
					});
				} else {
					if (MainApplication.getInstance().isContinuteDownload()) {
						installApk(downLoadFile);
					}
				}
			} catch (Exception e) {
				// Any exception from the fetch resets both flags, so the confirm button can start
				// a new attempt.
				mDownLoadApkDialog.dismiss();
				MainApplication.getInstance().setContinuteDownload(false);
				isOnlyClickOnce = false;
				Util.showToast("下载失败");
			}
		}
		
		public void onProgressChanged(int progress) {
			dialog.setProgress(progress);
		}
		
		public void onGetMaxLengthOfFile(int maxLength) {
			dialog.setProgressMax(maxLength);
		}
		
		@Override
		public void onDownloadCompleted(String result) {
			mDownLoadApkDialog.dismiss();
		}

	}
	
	
	
	
	/**
	 * 安装apk
	 */
	protected void installApk(File file) {

		try {
			// Runs on the download thread, so the 1.5-second pause delays only the installer
			// launch, not the UI.
			Thread.sleep(1500);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			// A file URI with the package-archive MIME type asks the system installer to open the
			// downloaded file.
			intent.setDataAndType(uri,"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			isOnlyClickOnce = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the activity and clears the upgrade flag instead of going back in the
		// WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferencesUtil.putBoolean(Constants.IS_NEED_UPGRADE_NOW, false);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
}
