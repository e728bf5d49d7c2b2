package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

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
 * Provides Bellemex banner integration for Mopub
 */
class BellemexBanner extends CustomEventBanner implements AdEventListener,
        AdMediaEventListener,
        AdAnimationEventListener, AdErrorEventListener {


    /**
     * Server extras key that must hold the Bellemex ad space id. extrasAreValid rejects a request
     * without it.
     */
    public static final String BELLEMEX_SID_KEY = "id";
    private CustomEventBannerListener mBannerListener;
    private String TAG = "BelleMexBannerTag";

    private AdSpace adSpace;


    /**
     * Loads a Bellemex banner for the ad space id found in the server extras.
     *
     * @param context     The context from the application, expected to be
     *                    an Activity instance.
     * @param bannerListener Ad events listener provided by {@link CustomEventBannerListener}. The Ad
     *                    calls the various callbacks provided by the listener as the Ad
     *                    progresses through its lifecycle.
     * @param localExtras Extra MoPub provided extras. Not used here.
     * @param serverExtras An extras {@link java.util.Map} that must contain the ad space id
     *                     under {@link #BELLEMEX_SID_KEY}.
     */
    @Override
    protected void loadBanner(Context context,
                              CustomEventBannerListener bannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {
        // Stored before any check so that every failure path below can report through it.
        this.mBannerListener = bannerListener;
        // AdSpace is built from this context. Any context that is not an Activity fails the
        // request as a configuration error before an AdSpace is created.
        if (!(context instanceof Activity)){
            this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return;
        }
        // Only the presence of the key is checked, not the id string itself. If the AdSpace
        // constructor throws on that id, the exception becomes a configuration error below.
        if(extrasAreValid(serverExtras)){
            String adSpaceId = serverExtras.get(BELLEMEX_SID_KEY);

            try{
                adSpace = new AdSpace(context, adSpaceId, false, false);
            }catch (Exception e){
                this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;//stop loading
            }
            // The banner starts loading and running at once. The interstitial only prefetches
            // until it is shown.
            adSpace.runAd();
            registerEventListeners();
        }else {
            //The serverExtras Map is lacking some values so the request should fail.
            this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * This method will be called when the MoPub Ad is no longer used, the Ad should
     * release all resources at this point.
     */
    @Override
    protected void onInvalidate() {
        // adSpace is still null here if loadBanner returned before the constructor ran.
        unregisterEventListeners();
        AdSpaceReleaser.release(adSpace);
    }

    /**
     * Verifies the serverExtras Map contains all the needed values.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(BELLEMEX_SID_KEY);
    }

    /**
     * This object receives load, error, animation and media events. Only no-ad, error, loaded,
     * expanded and collapsed are forwarded to MoPub.
     */
    private void registerEventListeners(){
        adSpace.setAdEventListener(this);
        adSpace.setAdErrorEventListener(this);
        adSpace.setAdAnimationEventListener(this);
        adSpace.setAdMediaEventListener(this);
    }

    private void unregisterEventListeners(){
    }

    @Override
    public void onNoAdRecieved(AdSpace adSpace) {
        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onFailedWithError(Object sender,
                                  ExceptionTypes type,
                                  String message,
                                  Exception exception) {
        // Every Bellemex error type and message collapses into UNSPECIFIED. The details are not
        // passed on.
        mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }

    @Override
    public void onAdLoaded(AdSpace space, AdInfo.AdType info) {
        // The AdSpace itself is handed to MoPub as the banner view.
        mBannerListener.onBannerLoaded(space);
    }

    /**
     * Expand and collapse are forwarded for banners only. The interstitial ignores both.
     */
    @Override
    public void onAdCollapsed(AdSpace adSpace,
                              AnimationDirection direction,
                              int width,
                              int height) {
        mBannerListener.onBannerCollapsed();
    }

    @Override
    public void onAdExpanded(AdSpace adSpace, AnimationDirection direction,
            int width, int height) {
        mBannerListener.onBannerExpanded();
    }

    //No Operation methods from here onwards

    @Override
    public void onAdLoading(AdSpace adSpace) {/*Not in use*/}

    @Override
    public void onPrefetchAd(AdSpace adSpace, PrefetchStatus status) {/*Not in use*/}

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

    @Override
    public void onAdClosing(AdSpace adSpace, AdInfo.AdType info) {/*Not in use*/}

    @Override
    public void onAdClosed(AdSpace adSpace, AdInfo.AdType info) {/*Not in use*/}

}
