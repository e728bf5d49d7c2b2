/*
 * Drives the BellemexBanner custom event the way MoPub would: it creates the event by class name
 * through the factory, loads it against the stub ad server and checks the callbacks
 * RecordingListener records. A successful load hands back an AdSpace whose web view holds the ad
 * page. Failures map to MoPub error codes by their cause, and mraid commands from the creative
 * become expand and collapse callbacks.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.bellemex.AdServerRule;
import com.bellemex.AdSpace;
import com.mopub.mobileads.factories.CustomEventBannerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellemexBannerTest {

    @Rule
    public final AdServerRule adServer = new AdServerRule("stubs/adserver/ads");

    /**
     * The activity is built per test, because the adapter needs an Activity context to load into.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingListener listener = new RecordingListener();
    private CustomEventBanner banner;

    /**
     * Each call creates a new banner and replaces the field, so onInvalidate reaches only the
     * latest one.
     */
    private void load(Context context, Map<String, String> serverExtras) throws Exception {
        banner = CustomEventBannerFactory.create("com.mopub.mobileads.BellemexBanner");
        // Local extras stay empty; the ad id travels in the server extras under "id".
        banner.loadBanner(context, listener, new HashMap<String, Object>(), serverExtras);
    }

    @Test
    public void loadsTheAdIntoTheAdSpaceThatItHandsOver() throws Exception {
        load(activity, Collections.singletonMap("id", "banner"));
        AdServerRule.await(() -> !listener.events.isEmpty());
        assertEquals(asList("loaded"), listener.events);

        AdSpace adSpace = (AdSpace) listener.banner;
        String page = shadowOf(adSpace.getCurrentAdWebView().getWSWebView()).getLastLoadDataWithBaseURL().data;
        // The mraid script must come before the creative's text. When window.mraid is absent,
        // indexOf gives -1 and this line alone would still pass.
        assertTrue(page.indexOf("window.mraid") < page.indexOf("Bellemex banner"));
        // This makes sure window.mraid is present and is not the very start of the page.
        assertTrue(page.indexOf("window.mraid") > 0);
    }

    @Test
    public void aSidWithNoAdIsNoFillAndAFailedFetchUnspecified() throws Exception {
        load(activity, Collections.singletonMap("id", "no-such-sid"));
        // The test waits for the first failure before stopping the server, so the second load's
        // fetch fails on the connection rather than on a missing ad.
        AdServerRule.await(() -> listener.events.size() == 1);
        adServer.stop();
        load(activity, Collections.singletonMap("id", "banner"));
        AdServerRule.await(() -> listener.events.size() == 2);
        // The stub answers an unknown sid with 204, which becomes NETWORK_NO_FILL. A fetch that
        // cannot reach the server becomes UNSPECIFIED.
        assertEquals(asList("failed NETWORK_NO_FILL", "failed UNSPECIFIED"), listener.events);
    }

    @Test
    public void noActivityNoIdOrABlankIdIsAConfigurationError() throws Exception {
        // An application context, a missing id and a blank id each fail before any fetch. The list
        // is asserted with no await, so these failures must be reported at once.
        load(RuntimeEnvironment.getApplication(), Collections.singletonMap("id", "banner"));
        load(activity, Collections.<String, String>emptyMap());
        load(activity, Collections.singletonMap("id", " "));
        // Invalidating after a failed load must add no event.
        banner.onInvalidate();
        assertEquals(Collections.nCopies(3, "failed ADAPTER_CONFIGURATION_ERROR"), listener.events);
    }

    @Test
    public void theCreativesExpandAndCloseReachMoPub() throws Exception {
        load(activity, Collections.singletonMap("id", "banner"));
        AdServerRule.await(() -> !listener.events.isEmpty());
        WebView webView = ((AdSpace) listener.banner).getCurrentAdWebView().getWSWebView();
        // The creative's expand and then close must reach MoPub as expanded followed by collapsed.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://expand");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://close");
        assertEquals(asList("loaded", "expanded", "collapsed"), listener.events);
    }
}
