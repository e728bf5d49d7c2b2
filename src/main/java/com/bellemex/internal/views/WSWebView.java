package com.bellemex.internal.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.bellemex.internal.entity.WSMraid;

/**
 * The web view of one ad, with the MRAID bridge that talks to its page.
 */
public class WSWebView extends WebView {

	private final WSMraid wsMraid;

	@SuppressLint("SetJavaScriptEnabled")
	public WSWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		wsMraid = new WSMraid(context, this);
	}

	public WSMraid getWSMraid() {
		return wsMraid;
	}

	public void injectJavaScript(String javaScript) {
		loadUrl("javascript:" + javaScript);
	}
}
