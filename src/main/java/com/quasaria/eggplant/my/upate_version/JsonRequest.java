package com.quasaria.eggplant.my.upate_version;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.util.Log;

public class JsonRequest {

	/**
	 * GETs the url and returns the response body (utf-8), or null when the request fails.
	 */
	public String httpGet(String url) {
		// A new client is created on every call, so nothing is shared between requests.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			// HTTP error statuses are not treated as failures; their body is returned like any
			// other.
			return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		} catch (Exception e) {
			// Any exception is logged with the url and turned into null, so callers must check for
			// null.
			Log.e("JsonRequest", url, e);
			return null;
		}
	}
}
