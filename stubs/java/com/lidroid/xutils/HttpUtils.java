/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry here serves.
 * It sends a real HTTP request with java.net off the main thread, sends the form body built from
 * the RequestParams, and calls the RequestCallBack back on the main thread: a 2xx answer goes to
 * onSuccess, any other status or an I/O error to onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String charset = "UTF-8";
	private int timeout = 15000;
	private int soTimeout = 15000;

	public void configResponseTextCharset(String charset) {
		this.charset = charset;
	}

	/** There is no response cache here, so the expiries have nothing to govern. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(soTimeout);
					conn.setRequestMethod(method.name());
					if (params != null) {
						byte[] body = params.toFormBody().getBytes(charset);
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + charset);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					final int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String text = in == null ? "" : read(in);
					conn.disconnect();
					MAIN.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							if (status / 100 == 2) {
								callBack.onSuccess(new ResponseInfo<T>(status, (T) text));
							} else {
								callBack.onFailure(new HttpException(status, text), text);
							}
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.toString());
						}
					});
				}
			}
		}.start();
	}

	private String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString(charset);
	}
}
