/*
 * Checks that OpenUDIDUtil creates an id, stores it in private shared preferences and returns it
 * again from a second instance. When built with true, it returns the id's SHA-1 as 40 hex digits.
 */
package com.bellemex.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDUtilTest {

    @Test
    public void theIdIsKeptAndRegulatedModeGivesItsSha1() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A host app that targets Android 7 or later may not make world-readable preferences.
        context.getApplicationInfo().targetSdkVersion = 34;
        // With false the raw id is returned; with true, as the last assertion checks, its SHA-1.
        String id = new OpenUDIDUtil(context, false).getOpenUDIDInContext();
        assertNotNull(id);
        // Android 6 and later hide the Wi-Fi MAC behind one address that every device reports.
        assertFalse(id.startsWith("WIFIMAC:02:00:00:00:00:00"));
        // The id is kept under "openudid" in the "openudid_prefs" file.
        assertEquals(id, context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));
        // A new instance reads the stored id instead of making another.
        assertEquals(id, new OpenUDIDUtil(context, false).getOpenUDIDInContext());

        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(id.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as positive, and %040x pads it to 40 digits. A
        // digest whose first byte is 0x05 therefore still begins "05" instead of losing its
        // leading zero.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), new OpenUDIDUtil(context, true).getOpenUDIDInContext());
    }
}
