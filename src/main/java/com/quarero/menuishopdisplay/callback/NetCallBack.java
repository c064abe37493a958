package com.quarero.menuishopdisplay.callback;

/**
 * Result callback the Biz classes call with the raw server reply.
 */
public interface NetCallBack {
	void takeSuccess(String result);
	void takeError(String result);
}
