/*
 * Shows one URL in a WebView with JavaScript on, taking the URL from setUrlKey before or after the
 * view exists. onBackPressed steps back through the page history first and only then hands Back to
 * the host.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavio.jancartui5.Activity.MainFlowActivity;
import com.siusiustyle.doughnutofficial.R;

/**
 * A page of the shop's web site in a WebView. Links open inside it, so Back can walk its history.
 */
public class JCWebViewFragment extends RootFragment {

	/**
	 * True when the page is one of MainFlowActivity's (pager page or overlay).
	 */
	public boolean isLanding = false;

	private String url;
	private WebView webView;

	/**
	 * The URL to show. Loaded at once when the view already exists, else when it is created.
	 */
	public void setUrlKey(String url) {
		this.url = url;
		// Before the view exists only the field is set; onCreateView loads it.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		webView = (WebView) v.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load in this WebView rather than in an outside
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// A null url leaves the WebView blank until setUrlKey is called.
		if (url != null) {
			webView.loadUrl(url);
		}
		return v;
	}

	/**
	 * Goes back in the WebView's history when it can; otherwise MainFlowActivity's own back for a
	 * landing page, or the end of any other host activity.
	 */
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (isLanding && getActivity() instanceof MainFlowActivity) {
			((MainFlowActivity) getActivity()).onSuperBackPressed();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
