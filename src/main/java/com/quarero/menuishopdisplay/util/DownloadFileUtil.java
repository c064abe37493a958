/*
 * Streams a URL into the external storage root under its last path segment, telling one static
 * listener the content length, the running byte count and the finished file path, in that order;
 * setOnProgressChangedListener has to be called first.
 */
package com.quarero.menuishopdisplay.util;

import android.os.Environment;

import com.quarero.menuishopdisplay.callback.OnProgressChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到SD卡，并报告进度
 */
public class DownloadFileUtil {
	private static OnProgressChangedListener listener;

	public static void setOnProgressChangedListener(OnProgressChangedListener l) {
		listener = l;
	}

	/** SD卡未挂载时返回null */
	public static File getFileFromServer(String path) throws Exception {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		// -1 when the server sends no length.
		listener.onGetMaxLengthOfFile(conn.getContentLength());
		// For a path ending in /app/a.apk the file is a.apk at the storage root, overwriting any
		// earlier one.
		File file = new File(Environment.getExternalStorageDirectory(),
				path.substring(path.lastIndexOf('/') + 1));
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int total = 0;
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			total += n;
			// Cumulative bytes so far, e.g. 8192 then 16384 when both reads fill the buffer.
			listener.onProgressChanged(total);
		}
		out.close();
		in.close();
		listener.onDownloadCompleted(file.getPath());
		return file;
	}
}
