/*
 * Checks BellemexTakeover, which shows its ad in a popup window. Setup loads and shows the ad;
 * each test then closes the popup in a different way and checks which callbacks MoPub receives.
 * The popup's content is a layout that holds the close button first and the AdSpace second.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.bellemex.AdServerRule;
import com.bellemex.AdSpace;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellemexTakeoverTest {

    @Rule
    public final AdServerRule adServer = new AdServerRule("stubs/adserver/ads");

    private final RecordingListener listener = new RecordingListener();
    private CustomEventInterstitial takeover;
    private PopupWindow popup;
    private ViewGroup layout;
    private AdSpace adSpace;

    @Before
    public void loadAndShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> localExtras = new HashMap<>();
        // The screen size reaches the adapter through the local extras, not the server extras.
        localExtras.put("screenWidth", 480);
        localExtras.put("screenHeight", 800);
        takeover = CustomEventInterstitialFactory.create("com.mopub.mobileads.BellemexTakeover");
        takeover.loadInterstitial(activity, listener, localExtras, Collections.singletonMap("id", "fullscreen"));
        AdServerRule.await(() -> !listener.events.isEmpty());
        assertEquals(asList("loaded"), listener.events);

        takeover.showInterstitial();
        // Show opens a popup, taken here as the latest one Robolectric recorded.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        layout = (ViewGroup) popup.getContentView();
        // Child 0 is the close button the first test clicks, and child 1 is the AdSpace.
        adSpace = (AdSpace) layout.getChildAt(1);
    }

    @Test
    public void theCloseButtonDismissesThePopup() {
        ((ImageButton) layout.getChildAt(0)).performClick();
        // Clicking the close button hides the popup and reports dismissed.
        assertFalse(popup.isShowing());
        assertEquals(asList("loaded", "dismissed"), listener.events);

        // Invalidating after the popup is dismissed still detaches the AdSpace.
        takeover.onInvalidate();
        assertNull(adSpace.getParent());
    }

    @Test
    public void invalidatingWhileShownDismissesThePopupAndReleasesTheAd() {
        WebView webView = adSpace.getCurrentAdWebView().getWSWebView();
        // Invalidating while the popup shows dismisses it and destroys the web view, but reports
        // no dismissed callback.
        takeover.onInvalidate();
        assertFalse(popup.isShowing());
        assertNull(adSpace.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(asList("loaded"), listener.events);
    }

    @Test
    public void theCreativesCloseDismissesThePopup() {
        WebView webView = adSpace.getCurrentAdWebView().getWSWebView();
        // A close command from the creative dismisses the popup the same way the close button
        // does.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://close");
        assertFalse(popup.isShowing());
        assertEquals(asList("loaded", "dismissed"), listener.events);
    }
}
