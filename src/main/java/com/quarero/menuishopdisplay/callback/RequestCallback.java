package com.quarero.menuishopdisplay.callback;

/**
 * Low-level callback given to HttpUtil.httpPostCommon; each Biz class adapts it to NetCallBack.
 */
public interface RequestCallback {
	void success(String result);
	void error(String result);
}
