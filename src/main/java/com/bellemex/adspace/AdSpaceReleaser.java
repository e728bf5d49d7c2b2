package com.bellemex.adspace;

import android.view.ViewGroup;

import com.bellemex.AdSpace;

/**
 * Frees what an AdSpace holds once its ad is no longer used.
 */
public class AdSpaceReleaser {

	/**
	 * Stops the ad updates, destroys the ad's web view and takes the AdSpace out of its parent.
	 * Does nothing for null, which the adapters pass when loading stopped before an AdSpace was made.
	 */
	public static void release(AdSpace adSpace) {
		if (adSpace == null) {
			return;
		}
		adSpace.pauseAdUpdate();
		if (adSpace.getCurrentAdWebView() != null) {
			adSpace.getCurrentAdWebView().getWSWebView().destroy();
		}
		if (adSpace.getParent() instanceof ViewGroup) {
			((ViewGroup) adSpace.getParent()).removeView(adSpace);
		}
	}
}
