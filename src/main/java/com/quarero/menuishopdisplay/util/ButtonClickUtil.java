/*
 * Drops repeated taps by rejecting any click that arrives within 500 ms of the last accepted one.
 */
package com.quarero.menuishopdisplay.util;

/**按钮被恶意点击的工具类*/
public class ButtonClickUtil {
	 private static long lastClickTime;
	 /**
	  * lastClickTime changes only when a click is accepted, so each rejected tap is measured from
	  * the last accepted click. The first call always passes because the field starts at 0.
	  */
	 public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (timeD < 500) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
}
