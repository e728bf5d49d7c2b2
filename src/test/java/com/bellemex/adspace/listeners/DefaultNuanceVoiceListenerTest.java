/*
 * Checks DefaultNuanceVoiceListener against an AdSpace with updates on, where each shown ad
 * schedules a refetch after 60 seconds. Recording must stop that refetch. Audio, results and
 * errors must reach the ad as mraid scripts, and results or an error must let the refetch run
 * again.
 */
package com.bellemex.adspace.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellemex.AdServerRule;
import com.bellemex.AdSpace;
import com.bellemex.internal.views.AdWebView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o.tj;

@RunWith(RobolectricTestRunner.class)
public class DefaultNuanceVoiceListenerTest {

    @Rule
    public final AdServerRule adServer = new AdServerRule("stubs/adserver/ads");

    @Test
    public void recordingPausesUpdatesAndEachEventReachesTheAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both flags are true, so the constructor starts the fetch and every show schedules the
        // next one.
        AdSpace adSpace = new AdSpace(activity, "banner", true, true);
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != null);
        AdWebView first = adSpace.getCurrentAdWebView();
        DefaultNuanceVoiceListener voice = new DefaultNuanceVoiceListener(adSpace);

        voice.onRecordingBegin();
        // Two minutes of looper time pass the 60 second update twice; the sleep and idle let any
        // fetch thread post its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The same web view proves that no update ran while recording.
        assertSame(first, adSpace.getCurrentAdWebView());

        voice.onAudioLevelChange(12.5f);
        assertEquals("javascript:mraid.fireAudioLevelChangeEvent(12.5);", lastScript(adSpace));
        voice.onResults("it's shoes");
        // The apostrophe is escaped with a backslash because the text is passed inside a
        // single-quoted script string.
        assertEquals("javascript:mraid.fireRecognitionResultEvent('it\\'s shoes');", lastScript(adSpace));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Once results have arrived, the update is due again, so a new web view must replace the
        // first.
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != first);

        voice.onRecordingBegin();
        voice.onError(new tj());
        assertEquals("javascript:mraid.fireVoiceErrorEvent();", lastScript(adSpace));
        AdWebView second = adSpace.getCurrentAdWebView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != second);
    }

    @Test
    public void anErrorBeforeTheAdIsShownStillResumesUpdates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The error arrives before the fetch answers. scheduleAdUpdate posts nothing while updates
        // are paused, so the later show schedules the refetch only if onError lifted the pause.
        AdSpace adSpace = new AdSpace(activity, "banner", true, true);
        DefaultNuanceVoiceListener voice = new DefaultNuanceVoiceListener(adSpace);

        voice.onRecordingBegin();
        // Arrives while getCurrentAdWebView is still null.
        voice.onBackgroundAudioLevel(3f);
        voice.onError(new tj());
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != null);
        AdWebView first = adSpace.getCurrentAdWebView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AdServerRule.await(() -> adSpace.getCurrentAdWebView() != first);
    }

    private static String lastScript(AdSpace adSpace) {
        return shadowOf(adSpace.getCurrentAdWebView().getWSWebView()).getLastLoadedUrl();
    }
}
