/*
 * Drives the Bellemex MoPub adapters end to end under Robolectric against a local HTTP ad server,
 * printing every listener callback. A banner is loaded, sent MRAID expand and close commands, fed
 * voice events and invalidated. Then a sid with no ad, an interstitial and a takeover popup are
 * loaded in turn. Each load answers on another thread, so Printer.await idles the main looper
 * until a callback arrives, and only then does the next step read the result.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.AdSpace;
import com.bellemex.R;
import com.bellemex.adspace.listeners.DefaultNuanceVoiceListener;
import com.mopub.mobileads.factories.CustomEventBannerFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * Does the hosts' part: MoPub's, which loads, shows and invalidates the custom events, and the
 * speech recognizer's, which calls the voice listener. Robolectric is the Android device here.
 * Run: mvn -B -q test -Dtest=BellemexExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BellemexExample {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        // The port comes from the same ad_server_url string that AdSpace.fetchAd prefixes to its
        // ?sid= query, so the requests reach this server.
        int port = Uri.parse(activity.getString(R.string.ad_server_url)).getPort();
        HttpServer server = AdServer.start(port, new File("stubs/adserver/ads").getAbsoluteFile());

        Printer banner = new Printer("banner");
        CustomEventBanner bannerEvent = CustomEventBannerFactory.create("com.mopub.mobileads.BellemexBanner");
        bannerEvent.loadBanner(activity, banner, new HashMap<String, Object>(), Collections.singletonMap("id", "banner"));
        // One callback is expected, either onBannerLoaded or onBannerFailed.
        banner.await(1);
        // The cast holds only when the loaded view is an AdSpace; after a failure, view is still
        // null.
        AdSpace adSpace = (AdSpace) banner.view;
        // Without expand properties, expand sets both sizes to MATCH_PARENT and saves the old
        // ones; close then sees the EXPANDED state and restores them rather than hiding the ad.
        creative(adSpace, "mraid://expand");
        creative(adSpace, "mraid://close");

        DefaultNuanceVoiceListener voice = new DefaultNuanceVoiceListener(adSpace);
        voice.onRecordingBegin();
        voice.onResults("show me the shoes");
        // The tests expect each voice event as a javascript: URL, such as
        // javascript:mraid.fireAudioLevelChangeEvent(12.5); for a level of 12.5.
        System.out.println("voice: the ad's web view ran " + lastScript(adSpace));
        voice.onAudioLevelChange(7.5f);
        System.out.println("voice: the ad's web view ran " + lastScript(adSpace));
        bannerEvent.onInvalidate();

        Printer noFill = new Printer("banner of a sid with no ad");
        CustomEventBannerFactory.create("com.mopub.mobileads.BellemexBanner")
                .loadBanner(activity, noFill, new HashMap<String, Object>(), Collections.singletonMap("id", "none"));
        // Any callback ends the wait, so a no-fill failure counts just as a load would.
        noFill.await(1);

        Printer interstitial = new Printer("interstitial");
        CustomEventInterstitial interstitialEvent = CustomEventInterstitialFactory.create("com.mopub.mobileads.BellemexInterstitial");
        interstitialEvent.loadInterstitial(activity, interstitial, new HashMap<String, Object>(), Collections.singletonMap("id", "fullscreen"));
        interstitial.await(1);
        interstitialEvent.showInterstitial();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Prints the class of the first child of android.R.id.content, which is where runAd adds
        // an AdSpace that has no parent.
        System.out.println("interstitial: shown, the Activity's content holds " + content.getChildAt(0).getClass().getSimpleName());
        interstitialEvent.onInvalidate();

        Printer takeover = new Printer("takeover");
        Map<String, Object> screen = new HashMap<>();
        screen.put("screenWidth", 480);
        screen.put("screenHeight", 800);
        CustomEventInterstitial takeoverEvent = CustomEventInterstitialFactory.create("com.mopub.mobileads.BellemexTakeover");
        takeoverEvent.loadInterstitial(activity, takeover, screen, Collections.singletonMap("id", "fullscreen"));
        takeover.await(1);
        takeoverEvent.showInterstitial();
        System.out.println("takeover: shown in its popup");
        // The takeover's ad is not expanded, so close hides it: onAdClosing, state HIDDEN,
        // visibility GONE, then onAdClosed.
        creative(takeover.adSpace(), "mraid://close");
        takeoverEvent.onInvalidate();

        server.stop(0);
    }

    /** What the creative's page does when it calls an mraid command. */
    private static void creative(AdSpace adSpace, String command) {
        WebView webView = adSpace.getCurrentAdWebView().getWSWebView();
        System.out.println("creative: " + command);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, command);
    }

    private static String lastScript(AdSpace adSpace) {
        // WSWebView.injectJavaScript loads javascript: plus the script, so after an injection this
        // gives that URL.
        return shadowOf(adSpace.getCurrentAdWebView().getWSWebView()).getLastLoadedUrl();
    }

    /**
     * MoPub's listener: prints each callback.
     */
    private class Printer implements CustomEventBanner.CustomEventBannerListener,
            CustomEventInterstitial.CustomEventInterstitialListener {

        private final String name;
        private int callbacks;
        /**
         * Set only by onBannerLoaded, so it stays null for interstitials and failures.
         */
        private View view;

        Printer(String name) {
            this.name = name;
        }

        private void print(String callback) {
            callbacks++;
            System.out.println(name + ": " + callback);
        }

        /** Runs the main looper until the ad server's answer has come back. */
        void await(int count) throws InterruptedException {
            // Runs at most 500 rounds of a 10 ms sleep, about five seconds, and returns without
            // error if the count is not reached. Each idle runs the Runnable that fetchAd posts
            // from its thread.
            for (int i = 0; i < 500 && callbacks < count; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /** The takeover's AdSpace: it sits in the popup, which is not on the Activity. */
        AdSpace adSpace() {
            View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
            // Takes the second child of the popup's content view; the casts fail if that content
            // is no ViewGroup or that child is no AdSpace.
            return (AdSpace) ((ViewGroup) popup).getChildAt(1);
        }

        @Override public void onBannerLoaded(View view) { this.view = view; print("onBannerLoaded(" + view.getClass().getSimpleName() + ")"); }
        @Override public void onBannerFailed(MoPubErrorCode code) { print("onBannerFailed(" + code.name() + ")"); }
        @Override public void onBannerExpanded() { print("onBannerExpanded"); }
        @Override public void onBannerCollapsed() { print("onBannerCollapsed"); }
        @Override public void onBannerClicked() { print("onBannerClicked"); }
        @Override public void onBannerImpression() { print("onBannerImpression"); }
        @Override public void onLeaveApplication() { print("onLeaveApplication"); }
        @Override public void onInterstitialLoaded() { print("onInterstitialLoaded"); }
        @Override public void onInterstitialFailed(MoPubErrorCode code) { print("onInterstitialFailed(" + code.name() + ")"); }
        @Override public void onInterstitialShown() { print("onInterstitialShown"); }
        @Override public void onInterstitialClicked() { print("onInterstitialClicked"); }
        @Override public void onInterstitialImpression() { print("onInterstitialImpression"); }
        @Override public void onInterstitialDismissed() { print("onInterstitialDismissed"); }
    }
}
