/*
 * Shows a web page inside the app, taking both the page address and the action bar title from the
 * starting intent's extras. Back first steps back through the page history and leaves the screen
 * only when there is no history left.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.siusiustyle.doughnutofficial.R;

/**
 * Shows the page given by the "url" extra under the title given by the "title" extra.
 */
public class WebviewActivity extends ActionBarRootActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setupActionBar();

		webView = (WebView) findViewById(R.id.web_view);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is on for every page loaded in this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
		// Runs after super.setupActionBar, so this title is the last one set.
		mTitleTextView.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
