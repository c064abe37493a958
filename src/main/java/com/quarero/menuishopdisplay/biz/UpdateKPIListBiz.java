/*
 * Posts an empty parameter map to the URL path the caller gives and forwards the raw reply or
 * error text to the NetCallBack set earlier.
 */
package com.quarero.menuishopdisplay.biz;

import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.RequestCallback;
import com.quarero.menuishopdisplay.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateKPIListBiz {
	private NetCallBack callBack;
	public void setCallBack(NetCallBack callBack){
		this.callBack = callBack;
	}
	public void doUpdatekPIList(String urlType){
		// The map stays empty, so only the endpoint chosen by urlType decides what the server
		// returns.
		final Map<String, String> paraMapList = new HashMap<String, String>();
		HttpUtil.httpPostCommon(urlType, paraMapList,new RequestCallback() {
			
			@Override
			public void success(String response) {
				callBack.takeSuccess(response);
			}
			
			@Override
			public void error(String response) {
				callBack.takeError(response);
			}
		});
	}
}
