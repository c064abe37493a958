/*
 * Grab bag of helpers: toasts posted to the main thread, PBKDF2 password digests and their check,
 * dp to pixel conversion, the installed version code, connectivity, full-width and emoji
 * filtering, and a submit progress dialog. Toasts, the version lookup and connectivity use the
 * MainApplication instance instead of a passed context.
 */
package com.quarero.menuishopdisplay.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.quarero.menuishopdisplay.main.MainApplication;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Util {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** 在主线程显示提示，工作线程也可调用 */
	public static void showToast(final String msg) {
		// Posted even from the main thread, so the toast appears only after the current
		// main-thread task returns.
		MAIN.post(new Runnable() {
			public void run() {
				Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 密码的加盐PBKDF2摘要（Base64的"盐:摘要"），本机只存它，不存密码原文 */
	public static String hashPassword(String password) {
		byte[] salt = new byte[16];
		// A new salt on each call makes two digests of the same password differ, so compare with
		// checkPassword, not equals.
		new SecureRandom().nextBytes(salt);
		return hashPassword(password, salt);
	}

	/** 密码是否与hashPassword得到的摘要相符 */
	public static boolean checkPassword(String password, String hashed) {
		// No colon, or one at index 0, means the text is not a digest and gives false.
		int colon = hashed.indexOf(':');
		return colon > 0 && hashed.equals(
				hashPassword(password, Base64.decode(hashed.substring(0, colon), Base64.NO_WRAP)));
	}

	private static String hashPassword(String password, byte[] salt) {
		try {
			// 10,000 iterations and a 256-bit key; the 16-byte salt encodes to 24 chars and the
			// 32-byte hash to 44, so the whole string is 69 chars.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int dpToPx(Context context, int dp) {
		// Adds 0.5 to round: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 已安装的versionCode，失败时为0 */
	@SuppressWarnings("deprecation")
	public static int getAppVersion() {
		MainApplication app = MainApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isNetworkConnected() {
		return NetUtils.isNetworkConnected(MainApplication.getInstance());
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// 65248 is 0xFEE0, the gap between the forms U+FF01 to U+FF5E and ASCII 0x21 to
				// 0x7E; e.g. U+FF21 (65313) becomes 65, 'A'.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 去除全角空格 */
	public static String getFilterStrKpi(String str) {
		return str.replace("\u3000", "");
	}

	/** 去除首尾空白 */
	public static String stringFilter(String str) {
		// trim drops only chars up to U+0020, so the full-width space needs getFilterStrKpi.
		return str.trim();
	}

	public static boolean containsEmoji(String source) {
		// Steps by code points, so a surrogate pair such as U+1F600 is tested as one value.
		for (int i = 0; i < source.length(); i = source.offsetByCodePoints(i, 1)) {
			if (isEmoji(source.codePointAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** 去除Emoji表情 */
	public static String getFilterStr(String source) {
		StringBuilder filtered = new StringBuilder();
		for (int i = 0; i < source.length(); i = source.offsetByCodePoints(i, 1)) {
			int codePoint = source.codePointAt(i);
			if (!isEmoji(codePoint)) {
				filtered.appendCodePoint(codePoint);
			}
		}
		return filtered.toString();
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0xE0000 && codePoint <= 0xE007F)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F || codePoint == 0x200D;
	}

	/**
	 * Shown at once; the caller must dismiss the returned dialog.
	 */
	public static ProgressDialog showUploadDialog(Context context, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交，请稍候...");
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
