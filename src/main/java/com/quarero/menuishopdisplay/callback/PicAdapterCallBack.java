package com.quarero.menuishopdisplay.callback;

/**
 * Callback carrying one string when a delete-all action fires.
 */
public interface PicAdapterCallBack {
	void onClickDelAll(String delStr);
}
