package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.AdSpaceReleaser;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;

import java.util.Map;

/**
 * Mopub adapter for Bellemex interstitial ads
 */
class BellemexInterstitial extends CustomEventInterstitial implements
        AdEventListener,
        AdMediaEventListener,
        AdAnimationEventListener,
        AdErrorEventListener
{

    /**
     * Server extras key holding the Bellemex ad space id. It is the same key the banner reads.
     */
    private static final String SPLASH_SID_KEY = "id";
    private CustomEventInterstitialListener mInterstitialListener;
    private AdSpace adSpace;

    /**
     * Prefetches a Bellemex interstitial for the ad space id found in the server extras.
     *
     * @param context             The context from the application, expected to be
     *                            an Activity instance.
     * @param interstitialListener  Ad events listener provided by {@link CustomEventInterstitialListener}.
     *                            The Ad calls the various callbacks provided by the listener
     *                            as the Ad progresses through its lifecycle.
     * @param localExtras         Extra MoPub provided extras. Not used here.
     * @param serverExtras        An extras {@link java.util.Map} that must contain the ad space id
     *                            under the "id" key.
     */
    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener interstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Stored first so that every failure path below can report through it.
        mInterstitialListener = interstitialListener;
        // AdSpace is built from this context. Anything other than an Activity fails the request as
        // a configuration error.
        if (!(context instanceof Activity)){
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // Only the presence of the key is checked. If the constructor throws for the id, the
        // request fails as a configuration error.
        if(extrasAreValid(serverExtras)){
            String adSpaceId = serverExtras.get(SPLASH_SID_KEY);
            try{
                adSpace = new AdSpace(context, adSpaceId, false, false);

            }catch (Exception e){
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;//stop loading interstitial
            }
            // Sized to fill its parent in both directions.
            adSpace.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Listeners are attached before prefetchAd, so the loaded, no-ad and error results of
            // the prefetch reach MoPub.
            registerEventListeners();
            // This only fetches the ad. Nothing is displayed until showInterstitial calls runAd.
            adSpace.prefetchAd();
        }else {
            //The serverExtras Map is lacking some values so the request should fail.
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Shows the interstitial ad.
     */
    @Override
    protected void showInterstitial() {
        // Relies on loadInterstitial having created adSpace. It stays null when loading stopped
        // before the constructor.
        adSpace.runAd();
    }

    /**
     * This method will be called when the MoPub interstitial Ad is no longer used, the Ad should
     * release all resources at this point.
     */
    @Override
    protected void onInvalidate() {
        unregisterEventListeners();
        // adSpace is null here if loadInterstitial returned before the constructor ran.
        AdSpaceReleaser.release(adSpace);
    }

    /**
     * Verifies the serverExtras Map contains all the needed values.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(SPLASH_SID_KEY);
    }

    private void registerEventListeners(){
        adSpace.setAdEventListener(this);
        adSpace.setAdErrorEventListener(this);
        adSpace.setAdAnimationEventListener(this);
        adSpace.setAdMediaEventListener(this);
    }

    private void unregisterEventListeners(){
    }

    @Override
    public void onAdLoaded(AdSpace adSpace, AdInfo.AdType info) {
        // Reported once the prefetch completes, so MoPub may now call showInterstitial.
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onNoAdRecieved(AdSpace adSpace) {
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onFailedWithError(Object sender,
                                  ExceptionTypes type,
                                  String message,
                                  Exception exception) {
        // All Bellemex error types collapse into UNSPECIFIED. Message and exception are dropped.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
    }

    //No Operation methods from here onwards

    @Override
    public void onPrefetchAd(AdSpace adSpace, PrefetchStatus status) {/*Not in use*/}

    @Override
    public void onAdLoading(AdSpace adSpace) {}

    @Override
    public void onAdPresenting(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType info) {/*Not in use*/}

    @Override
    public void onAdPresented(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType info) {/*Not in use*/}

    @Override
    public void onAdDismissing(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType info) {/*Not in use*/}

    @Override
    public void onAdDismissed(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType info) {/*Not in use*/}


    @Override
    public void onMediaStarting(AdSpace adSpace, MediaType mediaType) {/*Not in use*/}

    @Override
    public void onMediaStopped(AdSpace adSpace, MediaType mediaType) {/*Not in use*/}

    @Override
    public void onMediaCompleted(AdSpace adSpace, MediaType mediaType) {/*Not in use*/}

    @Override
    public void onAnimatingOut(AdSpace adSpace, int startX, int startY, int endX, int endY) {/*Not in use*/}

    @Override
    public void onAnimatingIn(AdSpace adSpace, int startX, int startY, int endX, int endY) {/*Not in use*/}

    @Override
    public void onAnimatedOut(AdSpace adSpace, int startX, int startY, int endX, int endY) {/*Not in use*/}

    @Override
    public void onAnimatedIn(AdSpace adSpace, int startX, int startY, int endX, int endY) {/*Not in use*/}

    @Override
    public void onAdResized(AdSpace adSpace, int width, int height) {/*Not in use*/}

    /**
     * Ignored here, unlike the banner, which forwards expand and collapse to MoPub.
     */
    @Override
    public void onAdExpanded(AdSpace adSpace, AnimationDirection direction, int width, int height) {/*Not in use*/}

    @Override
    public void onAdCollapsed(AdSpace adSpace, AnimationDirection direction, int width, int height) {/*Not in use*/}

    @Override
    public void onAdClosing(AdSpace adSpace, AdInfo.AdType info) {/*Not in use*/}

    @Override
    public void onAdClosed(AdSpace adSpace, AdInfo.AdType info) {/*Not in use*/}


}
