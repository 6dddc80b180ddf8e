package com.renlalia.v2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlalia.v2.application.MGameApplication;

/**
 * The game forum: a web page on the platform's forum URL.
 */
public class ForumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// links open inside the page, not in a browser
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		// Start this screen only when Utils.isHomepageEnabled() holds, since that tests this same
		// URL for being empty.
		web.loadUrl(MGameApplication.Instance().getPfInfo().getForumUrl());
	}
}
