/*
 * Checks that AdSpace reports an answer it cannot read as INVALID_RESPONSE and a failed connection
 * as NETWORK_ERROR. For the sid unreadable, src/test/ads must answer 200 with a body that AdInfo
 * rejects. Stopping the server makes the second fetch fail with an IOException.
 */
package com.bellemex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bellemex.exception.ExceptionTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {

    @Rule
    public final AdServerRule adServer = new AdServerRule("src/test/ads");

    @Test
    public void anUnreadableAnswerAndNoServerAreTwoKindsOfError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ExceptionTypes> errors = new ArrayList<>();
        // With autoStart false no fetch starts before the listener is set, and with autoUpdate
        // false no timed refetch adds errors.
        AdSpace adSpace = new AdSpace(activity, "unreadable", false, false);
        adSpace.setAdErrorEventListener((sender, type, message, e) -> errors.add(type));
        adSpace.runAd();
        AdServerRule.await(() -> errors.size() == 1);
        // stop clears the server, so the rule's after() does not stop it twice.
        adServer.stop();
        adSpace.runAd();
        AdServerRule.await(() -> errors.size() == 2);
        assertEquals(asList(ExceptionTypes.INVALID_RESPONSE, ExceptionTypes.NETWORK_ERROR), errors);
    }
}
