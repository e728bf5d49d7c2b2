/*
 * Checks the BellemexInterstitial lifecycle. Loading reports loaded but shows nothing. Showing
 * attaches a full-size AdSpace to the activity's content view. onInvalidate detaches it again.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.bellemex.AdServerRule;
import com.bellemex.AdSpace;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BellemexInterstitialTest {

    @Rule
    public final AdServerRule adServer = new AdServerRule("stubs/adserver/ads");

    @Test
    public void showPresentsThePrefetchedAdOverTheActivityAndInvalidateTakesItAway() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RecordingListener listener = new RecordingListener();
        CustomEventInterstitial interstitial = CustomEventInterstitialFactory.create("com.mopub.mobileads.BellemexInterstitial");

        // "fullscreen" is sent as the ad id in the server extras, the same way the banner adapter
        // gets its id.
        interstitial.loadInterstitial(activity, listener, new HashMap<String, Object>(), Collections.singletonMap("id", "fullscreen"));
        AdServerRule.await(() -> !listener.events.isEmpty());
        assertEquals(asList("loaded"), listener.events);
        // Loading only prefetches; nothing is attached to the content view until show.
        assertEquals(0, content.getChildCount());

        interstitial.showInterstitial();
        // Show adds the AdSpace as the first child of the activity's content view.
        AdSpace adSpace = (AdSpace) content.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adSpace.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adSpace.getLayoutParams().height);
        // The ad's web view container is the AdSpace's first child.
        assertEquals(adSpace.getCurrentAdWebView(), adSpace.getChildAt(0));
        assertNotNull(adSpace.getCurrentAdWebView());

        interstitial.onInvalidate();
        // onInvalidate removes the AdSpace from the content view.
        assertNull(adSpace.getParent());
    }
}
