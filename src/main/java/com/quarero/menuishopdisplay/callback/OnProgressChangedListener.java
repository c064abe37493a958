package com.quarero.menuishopdisplay.callback;

/**
 * Receives a total length, progress updates and a completed path.
 */
public interface OnProgressChangedListener {
	void onGetMaxLengthOfFile(int totalLength);
	void onProgressChanged(int progress);
	void onDownloadCompleted(String path);
}
