/*
 * Downloads the text at a URL as one string, decoded with a caller-chosen charset. url2String
 * stores the charset in a field that inputStream2String reads, so calling inputStream2String
 * first, with the field still null, fails inside InputStreamReader.
 */
package com.renlalia.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class NetDataManager {

	private String encode;

	public String url2String(String url, String encode) throws IOException {
		this.encode = encode;

		URL u = new URL(url);
		URLConnection conn = u.openConnection();
		conn.connect();

		InputStream in = conn.getInputStream();
		String t = inputStream2String(in);
		in.close();

		return t;
	}

	public String inputStream2String(InputStream in) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				encode));
		StringBuffer result = new StringBuffer();

		String temp;
		// readLine drops line terminators, so the lines are joined with no separator.
		while ((temp = reader.readLine()) != null) {
			result.append(temp);
		}

		return result.toString();
	}
}
