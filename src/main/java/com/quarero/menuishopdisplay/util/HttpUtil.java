/*
 * Wraps xUtils HttpUtils for POST and GET calls that report back through the app's
 * RequestCallback. The public methods first add shared parameters to the caller's map, and the
 * private senders check connectivity, turn off caching and send the request. Each adapter passes
 * an empty or null body to error and any other body to success, and a failure's message goes to
 * error. When the device is offline, a toast is shown and the callback is never called.
 */
package com.quarero.menuishopdisplay.util;

import android.net.Uri;
import android.text.TextUtils;

import com.quarero.menuishopdisplay.callback.RequestCallback;
import com.quarero.menuishopdisplay.constant.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {
	public static void httpPostCommon(String urlType, final Map<String, String> paraMapList,
			final RequestCallback callback) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The token is added only when it is non-null and non-empty, so requests made before
			// login go out without it.
			String token = PreferencesUtil.getString(Constants.USER_TOKEN);
			if (token != null && !"".equals(token)) {
				paramsMap.put("token", token);
				LogUtils.e("提交公共参数token...");
			}
			
			// Writes into the caller's map, so that map must be mutable, and it overrides any
			// "token" entry the caller put in.
			paraMapList.putAll(paramsMap);
			httpPost(urlType, paraMapList, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A null callback makes the request fire-and-forget, and its response is
					// ignored.
					if (callback != null) {
						int statusCode = responseInfo.statusCode;
						LogUtils.e("Post提交返回的状态码："+statusCode);
						String result = responseInfo.result;
						LogUtils.e("Post提交返回结果.."+result);
						System.out.println("提交返回的数据    " + result);
						if (TextUtils.isEmpty(result)) {
							callback.error("返回数据为空");
						} else {
							callback.success(result);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (callback != null) {
						String exception = error.getMessage();
						LogUtils.e("服务端失败原因:"+exception);
						callback.error(msg);
					}
				}
			});
	}

	private static void httpPost(String urlType, Map<String, String> paramsMap,
			RequestCallBack<String> callback) {
		if (Util.isNetworkConnected()) {
			HttpUtils client = new HttpUtils();
			client.configResponseTextCharset("UTF-8");
			// An expiry of 0 stops xUtils from answering from its HTTP cache.
			client.configCurrentHttpCacheExpiry(0);
			client.configDefaultHttpCacheExpiry(0);
			RequestParams params = new RequestParams();
			Set<Map.Entry<String, String>> set = paramsMap.entrySet();
			Iterator<Map.Entry<String, String>> ito = set.iterator();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			while (ito.hasNext()) {
				Map.Entry<String, String> entry = ito.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// token 不写入日志
				LogUtils.e("上传的参数key.."+key+"..value.."+("token".equals(key) ? "***" : value));
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
			params.addBodyParameter(nameValuePairs);

			// urlType is appended to the fixed base with no separator, so it must start with its
			// own slash.
			String url = "http://api.example"+urlType;
			LogUtils.e("POST路径...." + url);
			client.send(HttpRequest.HttpMethod.POST, url, params, callback);
		} else {
			Util.showToast("网络连接失败，请检查网络连接！");
		}

	}
	

	public static void httpGetCommon(String url,
			Map<String, String> paramsMapList,
			final RequestCallback callback) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Every GET gets a "method" parameter with an empty value, sent as "method=", and it
			// replaces any "method" the caller supplied.
			paramsMap.put("method", "");
			
			paramsMapList.putAll(paramsMap);
			httpGet(url, paramsMapList, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String result) {
					if (callback != null) {
						callback.error(result);
					}

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseData) {
					if (callback != null) {
						String result = responseData.result;
						int statusCode = responseData.statusCode;
						LogUtils.e("Get提交返回的状态码："+statusCode);
						LogUtils.e("Get提交返回结果.."+result);
						if (TextUtils.isEmpty(result)) {
							callback.error("返回数据为空");
						} else {
							callback.success(result);
						}
					}
				}
			});
	}

	private static void httpGet(String url, Map<String, String> paramsMap,
			RequestCallBack<String> callback) {
		if (!Util.isNetworkConnected()) {
			Util.showToast("网络连接失败，请检查网络连接！");
		} else {
			HttpUtils client = new HttpUtils();
			client.configResponseTextCharset("UTF-8");
			client.configCurrentHttpCacheExpiry(0);
			client.configDefaultHttpCacheExpiry(0);
			// Connect and read timeouts are both 10 seconds here. The POST path sets no timeout
			// and uses the client defaults.
			client.configTimeout(10000);
			client.configSoTimeout(10000);

			// The parameters go in the query string.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				// Uri.Builder percent-encodes each key and value, so a space in a value is sent as
				// %20.
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			client.send(HttpRequest.HttpMethod.GET, builder.build().toString(), callback);
		}

	}

}
