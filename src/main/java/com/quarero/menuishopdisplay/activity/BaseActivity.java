/*
 * Base for the app's screens: onCreate runs the platform setup, injects views, registers the
 * screen with AppManager so an app exit can finish it, then calls the subclass hook; onDestroy
 * unregisters it.
 */
package com.quarero.menuishopdisplay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quarero.menuishopdisplay.util.AppManager;
import com.lidroid.xutils.ViewUtils;

/**
 * 所有界面的基类：注入布局与控件，登记到AppManager，然后交给子类初始化
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.getInstance().addActivity(this);
		afterViewCreated();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	protected abstract void afterViewCreated();
}
