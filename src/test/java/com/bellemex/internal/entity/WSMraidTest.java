package com.bellemex.internal.entity;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.bellemex.AdServerRule;
import com.bellemex.AdSpace;
import com.bellemex.Permissions;
import com.bellemex.RecordingWebView;
import com.bellemex.internal.entity.WSMraid.*;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class, qualifiers = "xhdpi")
public class WSMraidTest {

    /**
     * Serves the stub ads folder for the length of each test.
     */
    @Rule
    public final AdServerRule adServer = new AdServerRule("stubs/adserver/ads");

    private AdSpace adSpace;
    private WebView webView;
    private WSMraid mraid;

    @Before
    public void showAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "fullscreen" selects the stub ad this test expects to be placed as an interstitial.
        adSpace = new AdSpace(activity, "fullscreen", true, false);
        // The ad loads asynchronously, so setup polls until the AdSpace holds a web view.
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != null);
        webView = adSpace.getCurrentAdWebView().getWSWebView();
        mraid = adSpace.getCurrentAdWebView().getWSWebView().getWSMraid();
    }

    private void command(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theReadySequenceReachesThePage() {
        // Calendar permissions and no telephony are set before the page finishes, because the
        // setSupports values are worked out from them during the ready sequence.
        Permissions.grant(adSpace.getContext(), WRITE_CALENDAR, READ_CALENDAR);
        shadowOf(adSpace.getContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // Layout comes before onPageFinished so that a size is known when it is reported.
        adSpace.layout(0, 0, 640, 100);
        // Finishing the page starts the ready sequence that the scripts below record.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");

        List<String> scripts = ((RecordingWebView) Shadow.extract(webView)).loaded;
        assertEquals(WSMraid.PLACEMENT_TYPES.INTERSTITIAL, mraid.getPlacementType());
        assertEquals(WSMraid.STATES.DEFAULT, mraid.getState());
        // The order matters: supports, then size, then state, ready and viewable. At xhdpi the
        // density is 2, so the 640 by 100 pixel layout is reported as 320 by 50.
        assertEquals(asList("javascript:mraid.setSupports(\"sms\", false);", "javascript:mraid.setSupports(\"tel\", false);",
                "javascript:mraid.setSupports(\"calendar\", true);", "javascript:mraid.setSupports(\"storePicture\", false);",
                "javascript:mraid.setSupports(\"inlineVideo\", true);", "javascript:mraid.fireSizeChangeEvent(320, 50);",
                "javascript:mraid.setState('default')", "javascript:mraid.fireEvent('ready');",
                "javascript:mraid.setViewable('true')"), scripts);
    }

    @Test
    public void expandTakesTheSizeOfTheExpandProperties() {
        command("mraid://setExpandProperties?width=300&height=250");
        List<NameValuePair> properties = mraid.getExpandProperties();
        // Expand properties are kept in the order the query gives them.
        assertEquals("width=300", properties.get(0).toString());
        assertEquals("height=250", properties.get(1).toString());

        command("mraid://expand");
        assertEquals(WSMraid.STATES.EXPANDED, mraid.getState());
        // With density 2, the 300 by 250 expand size becomes 600 by 500 pixels.
        assertEquals(600, adSpace.getLayoutParams().width);
        assertEquals(500, adSpace.getLayoutParams().height);
    }

    @Test
    public void thePropertyCommandsAndNamesMapBackAndForth() {
        command("mraid://setResizeProperties?customClosePosition=bottom-left");
        command("mraid://setOrientationProperties?forceOrientation=landscape");
        NameValuePair close = mraid.getResizeProperties().get(0);
        NameValuePair orientation = mraid.getOrientationProperties().get(0);
        // Each command stores its properties under the same names that the name getters return,
        // and the values map back to the enum constants.
        assertEquals(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.CUSTOM_CLOSE_POSITION), close.getName());
        assertEquals(RESIZE_CUSTOM_CLOSE_POSITION.BOTTOM_LEFT, WSMraid.getResizeCustomClosePositionByName(close.getValue()));
        assertEquals(WSMraid.getOrientationPropertiesName(ORIENTATION_PROPERTIES.FORCE_ORIENTATION), orientation.getName());
        assertEquals(FORCE_ORIENTATION_PROPERTIES.LANDSCAPE, WSMraid.getForceOrientationPropertiesByName(orientation.getValue()));

        // Names that match nothing fall back to defaults: TOP_RIGHT for the close position and
        // NONE for the orientation.
        assertEquals(RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT, WSMraid.getResizeCustomClosePositionByName("middle"));
        assertEquals(FORCE_ORIENTATION_PROPERTIES.NONE, WSMraid.getForceOrientationPropertiesByName("sideways"));
    }
}
