/*
 * Login screen that skips straight to MainActivity once IS_ALREADY_LAUNCHED is set, and otherwise
 * restores the remembered phone and password. A login tap is debounced and checked for empty
 * fields, then sends the credentials through LoginBiz and writes the remember flag, phone,
 * password and hash to preferences. On a success status, the callback stores the returned user
 * fields, sets the launch and upgrade flags, saves the user with the stored hash through DBManager
 * and opens MainActivity.
 */
package com.quarero.menuishopdisplay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.quarero.menuishopdisplay.R;
import com.quarero.menuishopdisplay.biz.LoginBiz;
import com.quarero.menuishopdisplay.biz.UpdatePicBiz;
import com.quarero.menuishopdisplay.callback.NetCallBack;
import com.quarero.menuishopdisplay.constant.Config;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.BitmapUtil;
import com.quarero.menuishopdisplay.util.PreferencesUtil;
import com.quarero.menuishopdisplay.util.Util;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.cb_login_redme)
	private CheckBox mCheckBox;
	@ViewInject(R.id.et_login_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.et_login_pwd)
	private EditText mEtPassWord;
	@ViewInject(R.id.btn_login_getlogin)
	private Button mBtnLogin;

	private String userPhone, userPwd;
	private boolean isRemberPersonInfo;
	private DBManager dbManager;

	/**
	 * Static, so the debounce window is shared by all instances. It only moves when input passes
	 * checkInput, so rejected taps never start a window.
	 */
	private static long lastClickTime = 0;

	@Override
	protected void afterViewCreated() {
		if (PreferencesUtil.getBoolean(Constants.IS_ALREADY_LAUNCHED, false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			dbManager = new DBManager(getApplicationContext(), null);
			setInitData();
			initWidget();
			addListener();
		}

	}

	/**
	 * Saves the remember flag as soon as the box changes; login() writes it again from the box
	 * state.
	 */
	private void addListener() {
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PreferencesUtil.putBoolean(
									Constants.REMBER_PERSONAL_INFO, true);
						} else {
							PreferencesUtil.putBoolean(
									Constants.REMBER_PERSONAL_INFO, false);
						}

					}
				});
	}

	private void initWidget() {
		if (isRemberPersonInfo) {
			mCheckBox.setChecked(true);
			mEtPhone.setText(userPhone);
			mEtPassWord.setText(userPwd);
		} else {
			mCheckBox.setChecked(false);
			mEtPhone.setText("");
			mEtPassWord.setText("");
		}

	}

	/**
	 * Phone and password are loaded only when remembering is on; otherwise both stay null and
	 * initWidget clears the fields.
	 */
	private void setInitData() {
		isRemberPersonInfo = PreferencesUtil.getBoolean(
				Constants.REMBER_PERSONAL_INFO, false);
		if (isRemberPersonInfo) {
			userPhone = PreferencesUtil.getString(Constants.USER_PHONE);
			userPwd = PreferencesUtil.getString(Constants.USER_PWD);
		}

	}

	/**
	 * Only empty strings are rejected; a field holding spaces passes.
	 */
	private boolean checkInput() {
		boolean checkFlag = false;
		String mPhone = mEtPhone.getText().toString();
		String mPwd = mEtPassWord.getText().toString();
		if (TextUtils.equals(mPhone, "")) {
			Util.showToast("手机号未输入！");
		} else if (TextUtils.equals(mPwd, "")) {
			Util.showToast("密码未输入！");
		} else {
			checkFlag = true;
		}
		return checkFlag;
	}

	/**
	 * Encodes a bundled drawable and posts it with fixed values; the response is shown as a raw
	 * toast, and errors are ignored.
	 */
	public void testPicUpload() {
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_photo_default2);
		Bitmap bm = drawable.getBitmap();
		String strUpload = BitmapUtil.convertBitmapToEncodedStr(bm);
		UpdatePicBiz picBiz = new UpdatePicBiz();
		picBiz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {
				Util.showToast(response);

			}

			@Override
			public void takeError(String response) {

			}
		});
		picBiz.doUpdatePic(Config.URL_POST_PIC,
				strUpload, "3", "23.56", "192.45");
	}

	@OnClick({ R.id.btn_login_getlogin })
	public void doLogin(View v) {
		long currentTime = System.currentTimeMillis();
		// Ignore clicks within one second of the last accepted one
		if (currentTime - lastClickTime> 1000) {
			// With valid input, taps at 0 ms and 1200 ms both log in, while a tap at 800 ms is
			// ignored.
			if (checkInput()) {
				lastClickTime = currentTime;
				login();
			}
		}
	}

	public void login() {
		LoginBiz biz = new LoginBiz();
		biz.setCallBack(new NetCallBack() {

			@Override
			public void takeSuccess(String response) {

				// Any status other than the success or fail code does nothing, leaving the user on
				// this screen.
				UserInfo info = JSON.parseObject(response, UserInfo.class);
				String statusCode = info.getStatus();
				String error = info.getError();

				if (Constants.RESULT_CODE_SUCCESS.equals(statusCode)) {
					String phone = info.getPhone();
					String address = info.getAddress();
					String name = info.getName();
					String token = info.getToken();
					String storename = info.getStorename();

					PreferencesUtil.putString(Constants.USER_NAME, name);
					PreferencesUtil.putString(Constants.USER_PHONE, phone);
					PreferencesUtil.putString(Constants.USER_ADDRESS, address);
					PreferencesUtil.putString(Constants.USER_TOKEN, token);
					PreferencesUtil.putString(Constants.STORE_NAME, storename);		
					PreferencesUtil.putBoolean(Constants.IS_NEED_UPGRADE_NOW, true);
					PreferencesUtil.putBoolean(Constants.IS_ALREADY_LAUNCHED, true);
					// Reads the hash that login() writes after doLogin returns, so the value is
					// current only when this callback runs after those writes.
					info.setPassWord(PreferencesUtil
							.getString("USER_PWD_HASH"));						
					dbManager.addUser(info);
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();

				} else if (Constants.RESULT_CODE_FAIL.equals(statusCode)) {
					// A fail status with an empty or missing error shows no message.
					if (error != null && !"".equals(error)) {
						Util.showToast(error);
					}

				}

			}

			@Override
			public void takeError(String response) {
				Util.showToast("服务端发生错误");

			}
		});
		// These locals shadow the fields restored from preferences; the request always uses the
		// current text.
		String userPhone = mEtPhone.getText().toString();
		String userPwd = mEtPassWord.getText().toString();
		biz.doLogin(Config.URL_LOGIN, userPhone, userPwd);
		if (mCheckBox.isChecked()) {
			PreferencesUtil.putBoolean(Constants.REMBER_PERSONAL_INFO, true);
		} else {
			PreferencesUtil.putBoolean(Constants.REMBER_PERSONAL_INFO, false);
		}
		PreferencesUtil.putString(Constants.USER_PHONE, userPhone);
		// The password itself is kept only to fill the field for a user who asked to be
		// remembered; the old-password check and the user table get its salted hash.
		PreferencesUtil.putString(Constants.USER_PWD, mCheckBox.isChecked() ? userPwd : "");
		PreferencesUtil.putString("USER_PWD_HASH", Util.hashPassword(userPwd));

	}
}
