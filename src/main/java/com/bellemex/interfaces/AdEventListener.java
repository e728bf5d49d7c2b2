/*
 * Callbacks for an ad's life in an AdSpace. AdSpace calls onAdLoaded after each fetched ad loads,
 * prefetched or not. It calls onNoAdRecieved when the server answers 204, and onAdClosing then
 * onAdClosed when an ad that is not expanded is closed.
 */
package com.bellemex.interfaces;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.models.PrefetchStatus;

/**
 * The life of an ad in an AdSpace, from loading to closed.
 */
public interface AdEventListener {
	public void onAdLoading(AdSpace adSpace);

	/**
	 * A prefetched ad reports here too, before runAd shows it.
	 */
	public void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType);

	public void onNoAdRecieved(AdSpace adSpace);

	public void onPrefetchAd(AdSpace adSpace, PrefetchStatus status);

	public void onAdPresenting(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType);

	public void onAdPresented(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType);

	public void onAdDismissing(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType);

	public void onAdDismissed(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType);

	public void onAdClosing(AdSpace adSpace, AdInfo.AdType adType);

	public void onAdClosed(AdSpace adSpace, AdInfo.AdType adType);
}
