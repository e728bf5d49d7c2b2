/*
 * Bridges a Bellemex AdSpace into MoPub's interstitial flow by showing it inside a full-size
 * PopupWindow. loadInterstitial checks the context and server extras, builds a black
 * RelativeLayout with a close button, wraps it in the popup, then creates and runs the AdSpace and
 * registers itself for its events. When the AdSpace reports a load, its view is centred in the
 * layout and MoPub is told the ad is ready. showInterstitial then shows the popup. Either the
 * close button or the ad's own closing event dismisses it. Failures are mapped to MoPub error
 * codes.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mopub.common.util.Dips;
import com.mopub.common.util.Drawables;
import com.bellemex.AdInfo;
import com.bellemex.R;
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

class BellemexTakeover extends CustomEventInterstitial implements AdEventListener, AdMediaEventListener, AdAnimationEventListener, AdErrorEventListener {
    /**
     * Server-extra key that holds the ad space id; without it, loading fails with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    private static final String SPLASH_SID_KEY = "id";

    private Activity activity;

    private AdSpace adSpace;

    private PopupWindow pw;

    /**
     * Side length in dips for the square close button; it is converted to pixels when the button
     * is laid out.
     */
    private static final float CLOSE_BUTTON_SIZE = 50.0f;
    private CustomEventInterstitialListener mInterstitialListener;

    private String TAG = "BelleMexBannerTag";

    private void unregisterEventListeners() {
    }

    /**
     * Must run after mRelativeLayout is created, because it adds the button straight into that
     * layout.
     */
    private void createInterstitialCloseButton(final Context context) {
        ImageButton closeButton = new ImageButton(context);

        StateListDrawable crossDrawable = new StateListDrawable();
        // The negated attribute matches "not pressed". StateListDrawable uses the first state that
        // matches, so the normal image shows except while the button is held down.
        crossDrawable.addState(new int[]{
                        -android.R.attr.state_pressed
                },
                Drawables.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(context));
        crossDrawable.addState(new int[]{
                        android.R.attr.state_pressed
                },
                Drawables.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(context));

        closeButton.setImageDrawable(crossDrawable);
        closeButton.setBackgroundDrawable(null);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAd();
            }
        });

        // Converts 50 dips to pixels for this screen's density, which is roughly 100 pixels at
        // density 2.0.
        int size = Dips.asIntPixels(CLOSE_BUTTON_SIZE, context);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(size, size);
        // RelativeLayout places children at the top by default, so this rule puts the button in
        // the top-right corner.
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeLayout.addView(closeButton, layout);
    }

    /**
     * Root view of the popup, shared by the close button, the PopupWindow and the AdSpace view
     * that onAdLoaded adds.
     */
    private RelativeLayout mRelativeLayout;

    private void initiatePopupWindow(Activity activity, int screenWidth, int screenHeight) {
        mRelativeLayout = new RelativeLayout(activity);
        createInterstitialCloseButton(activity);
        mRelativeLayout.setBackgroundColor(Color.BLACK);

        // The last argument makes the popup focusable, so it takes touch and key focus while it is
        // shown.
        pw = new PopupWindow(mRelativeLayout, screenWidth, screenHeight, true);
        pw.setAnimationStyle(R.style.PopupAnimation);
    }

    private void showPopup(Activity activity) {
        pw.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;
        // The context is cast to Activity further down and kept for showInterstitial, so any other
        // context is rejected first.
        if (!(context instanceof Activity)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        if (!extrasAreValid(serverExtras)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String sid = serverExtras.get(SPLASH_SID_KEY);
        activity = (Activity) context;

        // localExtras must hold Integer values under these keys; a missing key throws when the
        // value is unboxed to int.
        int screenWidth = (Integer) localExtras.get("screenWidth");
        int screenHeight = (Integer) localExtras.get("screenHeight");

        // The layout and popup are built before the AdSpace exists, so onAdLoaded always has a
        // layout to add the ad into.
        initiatePopupWindow(activity, screenWidth, screenHeight);

        try {
            // Any exception from the constructor is reported as a configuration error. By this
            // point pw already exists.
            adSpace = new AdSpace(context, sid, false, false);
        } catch (Exception e) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        adSpace.runAd();
        // Listeners are attached right after runAd starts the ad; events before this point would
        // not reach this class.
        registerEventListeners();
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        // Only checks that the key is present, so a null or empty id still passes.
        return serverExtras.containsKey(SPLASH_SID_KEY);
    }

    private void registerEventListeners() {
        adSpace.setAdEventListener(this);
        adSpace.setAdErrorEventListener(this);
        adSpace.setAdAnimationEventListener(this);
        adSpace.setAdMediaEventListener(this);
    }

    @Override
    public void onAdCollapsed(AdSpace space, AnimationDirection direction, int width,
                              int height) {
    }

    @Override
    public void onAdExpanded(AdSpace space, AnimationDirection direction, int width,
                             int height) {

    }

    @Override
    public void onAdResized(AdSpace space, int width, int height) {

    }

    @Override
    public void onAnimatedIn(AdSpace space, int x, int y, int width, int height) {

    }

    @Override
    public void onAnimatedOut(AdSpace space, int x, int y, int width, int height) {

    }

    @Override
    public void onAnimatingIn(AdSpace space, int x, int y, int width, int height) {

    }

    @Override
    public void onAnimatingOut(AdSpace space, int x, int y, int width, int height) {

    }

    @Override
    public void onMediaCompleted(AdSpace space, MediaType type) {
    }

    @Override
    public void onMediaStarting(AdSpace space, MediaType type) {

    }

    @Override
    public void onMediaStopped(AdSpace space, MediaType type) {

    }

    @Override
    public void onAdClosed(AdSpace space, AdInfo.AdType type) {
    }

    /**
     * Shared by the close button and onAdClosing. It hides the popup and then tells MoPub the
     * interstitial is gone.
     */
    private void dismissAd() {
        pw.dismiss();
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onAdClosing(AdSpace space, AdInfo.AdType type) {
        dismissAd();
    }

    @Override
    public void onAdLoaded(AdSpace space, AdInfo.AdType type) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The AdSpace is added as a wrap-content child centred in the black layout. MoPub is then
        // told the ad is loaded, which allows it to call showInterstitial.
        mRelativeLayout.addView(space, layout);
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onAdLoading(AdSpace space) {

    }

    @Override
    public void onNoAdRecieved(AdSpace space) {
        // An empty response is reported as no fill rather than as a configuration error.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onPrefetchAd(AdSpace space, PrefetchStatus status) {

    }

    @Override
    public void onAdPresenting(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType) {
    }

    @Override
    public void onAdPresented(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType) {
    }

    @Override
    public void onAdDismissing(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType) {

    }

    @Override
    public void onAdDismissed(AdSpace adSpace, boolean isInternalBrowser, AdInfo.AdType adType) {

    }

    @Override
    public void onFailedWithError(Object creator,
                                  ExceptionTypes type, String message, Exception e) {
        // Every AdSpace error, whatever its type or message, is reported to MoPub as UNSPECIFIED.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
    }

    @Override
    protected void showInterstitial() {
        // Relies on loadInterstitial having built pw; MoPub calls this only after
        // onInterstitialLoaded.
        showPopup(activity);
    }

    /**
     * Dismisses the popup and releases the ad space.
     */
    @Override
    protected void onInvalidate() {
        unregisterEventListeners();
        // pw and adSpace are still null here if loadInterstitial returned before they were made.
        if (pw != null) {
            pw.dismiss();
        }
        AdSpaceReleaser.release(adSpace);
    }
}
