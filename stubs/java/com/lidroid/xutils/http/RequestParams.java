/* Stand-in for xUtils 2's RequestParams: the form fields of a request body. */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/** application/x-www-form-urlencoded text of the fields, in the order they were added. */
	public String toFormBody() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : bodyParams) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return body.toString();
	}
}
