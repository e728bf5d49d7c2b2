/*
 * Stands in for MoPub's listener in the adapter tests. Every banner and interstitial callback
 * appends a short name to one list, which the tests compare against the sequence they expect.
 */
package com.mopub.mobileads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * MoPub's side of a custom event: records each callback by name.
 */
class RecordingListener implements CustomEventBanner.CustomEventBannerListener,
        CustomEventInterstitial.CustomEventInterstitialListener {

    /**
     * Banner and interstitial loads both record "loaded", so the list does not tell them apart;
     * each test uses only one kind.
     */
    final List<String> events = new ArrayList<>();
    /**
     * The view from the latest onBannerLoaded, null until one arrives; tests cast it to AdSpace.
     */
    View banner;

    @Override public void onBannerLoaded(View view) { banner = view; events.add("loaded"); }
    /**
     * The error code is recorded by its enum name, for example "failed NETWORK_NO_FILL".
     */
    @Override public void onBannerFailed(MoPubErrorCode code) { events.add("failed " + code.name()); }
    @Override public void onBannerExpanded() { events.add("expanded"); }
    @Override public void onBannerCollapsed() { events.add("collapsed"); }
    @Override public void onBannerClicked() { events.add("clicked"); }
    @Override public void onBannerImpression() { events.add("impression"); }
    @Override public void onLeaveApplication() { events.add("left application"); }
    @Override public void onInterstitialLoaded() { events.add("loaded"); }
    @Override public void onInterstitialFailed(MoPubErrorCode code) { events.add("failed " + code.name()); }
    /**
     * Neither the interstitial nor the takeover test expects "shown" after show.
     */
    @Override public void onInterstitialShown() { events.add("shown"); }
    @Override public void onInterstitialClicked() { events.add("clicked"); }
    @Override public void onInterstitialImpression() { events.add("impression"); }
    @Override public void onInterstitialDismissed() { events.add("dismissed"); }
}
