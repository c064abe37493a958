/*
 * Single registry of open activities: BaseActivity adds each one on create and removes it on
 * destroy, and appExit finishes all that are still listed.
 */
package com.quarero.menuishopdisplay.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面列表，退出应用时逐个关闭
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity; the process itself is left to the system. */
	public void appExit(Context context) {
		// Loops over a copy, so removals made while finishing cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
