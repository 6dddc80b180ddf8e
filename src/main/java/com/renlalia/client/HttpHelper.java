package com.renlalia.client;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Calls to the SNS site. One client keeps the session cookies, which the uploads send again
 * through GetCookiesHead.
 */
public class HttpHelper {

	/**
	 * Shared by every call so the cookie store, and with it the session, lasts across requests.
	 */
	private static DefaultHttpClient client = new DefaultHttpClient();

	/** Posts the form to the user check page with the given action; returns the trimmed reply. */
	public static synchronized String invoke(String action, List<NameValuePair> params) throws Exception {
		// Synchronized with GetCookiesHead so cookies are not read while a request updates them.
		// action is appended without URL encoding, so it must hold only query-safe characters.
		HttpPost post = new HttpPost(MConsCalculate.propertiesMap.get("snsVerifyUrl") + "?action=" + action);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = client.execute(post);
		// Reading the whole entity frees the connection for the next call.
		return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
	}

	/** The session cookies as a Cookie header value, "" when there are none. */
	public static synchronized String GetCookiesHead() {
		StringBuilder sb = new StringBuilder();
		// For example, cookies a=1 and b=2 give "a=1; b=2".
		for (Cookie c : client.getCookieStore().getCookies()) {
			if (sb.length() > 0) sb.append("; ");
			sb.append(c.getName()).append('=').append(c.getValue());
		}
		return sb.toString();
	}
}
