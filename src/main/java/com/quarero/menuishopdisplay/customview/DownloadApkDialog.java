/*
 * Dialog variant whose builder also reveals the layout's progress bar after the common build and
 * exposes setters for its maximum and current value.
 */
package com.quarero.menuishopdisplay.customview;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.quarero.menuishopdisplay.R;

/**
 * 下载新版本的对话框，带下载进度条
 */
public class DownloadApkDialog extends CustomDialog {

	public DownloadApkDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
		/**
		 * Assigned in create, so setProgress and setProgressMax only work after create has been
		 * called.
		 */
		private ProgressBar progressBar;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public DownloadApkDialog create() {
			DownloadApkDialog dialog = build(new DownloadApkDialog(context));
			// Looked up in the layout that build has just inflated.
			progressBar = (ProgressBar) layout.findViewById(R.id.pb_dialog);
			progressBar.setVisibility(View.VISIBLE);
			return dialog;
		}

		/** ProgressBar may be updated from the download thread. */
		public void setProgress(int progress) {
			progressBar.setProgress(progress);
		}

		public void setProgressMax(int max) {
			progressBar.setMax(max);
		}
	}
}
