/*
 * Changes the password by posting a single new_pwd field to the fixed Config.URL_UPDATE_PSW path
 * and handing the server's reply to the registered NetCallBack.
 */
package com.quarero.menuishopdisplay.biz;

import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.callback.RequestCallback;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdBiz {
	private NetCallBack callBack;
	public void setCallBack(NetCallBack callBack){
		this.callBack = callBack;
	}
	public void doUpdatePwd(String userPwd){
		final Map<String, String> paraMapList = new HashMap<String, String>();
		// Only the new password is sent; no old password or phone goes with it in this request.
		paraMapList.put("new_pwd", userPwd);
		// Unlike most other Biz classes here, the endpoint is fixed rather than passed in by the
		// caller.
		HttpUtil.httpPostCommon(Config.URL_UPDATE_PSW, paraMapList,new RequestCallback() {
			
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
