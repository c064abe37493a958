/*
 * Process-wide uncaught exception handler: init installs the single instance as the default and
 * keeps the handler it replaced, and each crash is logged with the thread name before being passed
 * on to that handler.
 */
package com.quarero.menuishopdisplay.constant;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录崩溃信息后交还给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Skipped when already installed, so a second init cannot save this instance as its own
		// previous handler and loop.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "crash in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
