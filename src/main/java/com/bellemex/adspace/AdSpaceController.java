package com.bellemex.adspace;

import com.bellemex.internal.views.AdWebView;

/**
 * What the voice listener needs of an AdSpace: its ad updates and the ad it shows.
 */
public interface AdSpaceController {
	public void pauseAdUpdate();

	public void resumeAdUpdate();

	public AdWebView getCurrentAdWebView();
}
