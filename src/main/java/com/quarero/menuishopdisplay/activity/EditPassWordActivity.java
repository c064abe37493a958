/*
 * Changes the user's password. Fields are checked in order: old password present, old password
 * matching the stored hash, both new fields present, new fields equal. Only then is the new
 * password sent through UpdatePwdBiz. On success, the stored hash is replaced, and the saved
 * password is also replaced when remember-info is on.
 */
package com.quarero.menuishopdisplay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.biz.UpdatePwdBiz;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView (R.layout.activity_editpwd)
public class EditPassWordActivity extends BaseActivity {
	
	@ViewInject (R.id.et_oldpwd) 
	private EditText etOldPwd;
	@ViewInject (R.id.et_newpwd) 
	private EditText etNewPwd;
	@ViewInject (R.id.et_newpwd1) 
	private EditText etNewPwd1;
	@ViewInject (R.id.iv_cancel) 
	private ImageView ivCancel;
	// This field is never injected; the button is wired only through the @OnClick on btn_sure.
	private Button btnSure;
	
	@Override
	protected void afterViewCreated() {
		
	}

	
	@OnClick (R.id.iv_cancel) private void goBack(View v){
		finish();
	}

	@OnClick (R.id.btn_sure)
	private void updatePwd(View v){
		final String pwdOld = etOldPwd.getText().toString().trim();
		final String pwdNew0 = etNewPwd.getText().toString().trim();
		final String pwdNew1 = etNewPwd1.getText().toString().trim();
		String originalPwd = PreferencesUtil.getString("USER_PWD_HASH");
		if(TextUtils.isEmpty(pwdOld)){
			Util.showToast("旧密码不能为空");
		}else if(!Util.checkPassword(pwdOld, originalPwd)){
			Util.showToast("您输入的旧密码不正确");
		}else if(TextUtils.isEmpty(pwdNew0) || TextUtils.isEmpty(pwdNew1)){
			Util.showToast("新密码不能为空");
		}else if(!pwdNew0.equals(pwdNew1)){
			Util.showToast("您设置的新密码不一致，请重新输入");
		}else{
			UpdatePwdBiz biz = new UpdatePwdBiz();
			biz.setCallBack(new NetCallBack() {
				
				@Override
				public void takeSuccess(String result) {
					// pwdNew1 equals pwdNew0 at this point, so the stored hash matches the value
					// sent to the server.
					PreferencesUtil.putString("USER_PWD_HASH", Util.hashPassword(pwdNew1));
					if (PreferencesUtil.getBoolean(Constants.REMBER_PERSONAL_INFO, false)) {
						PreferencesUtil.putString(Constants.USER_PWD, pwdNew1);
					}
					Util.showToast("密码修改成功");
					finish();
				}
				
				@Override
				public void takeError(String errStr) {
					
				}
			});
			biz.doUpdatePwd(pwdNew0);
		}
	}
	
}
