package com.bellemex.internal.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that an AdSpace shows for one ad: it holds the ad's WSWebView.
 */
public class AdWebView extends FrameLayout {

	private final WSWebView wsWebView;

	public AdWebView(Context context) {
		super(context);
		wsWebView = new WSWebView(context);
		addView(wsWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WSWebView getWSWebView() {
		return wsWebView;
	}
}
