/*
 * Checks that each capability counts as permitted only while every one of its conditions holds:
 * its permission, its hardware feature and, where there is one, a device setting. Robolectric
 * shadows switch each condition on or off. The shared helper assertNeeds turns everything on, then
 * turns off one condition at a time and checks isPermitted after each change. Calendar is tested
 * on its own because it needs two permissions.
 */
package com.bellemex.internal.capability;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.bellemex.Permissions;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapabilityTest {

    /**
     * Robolectric builds a fresh application for each test method, so features, providers and
     * permissions set in one test do not carry into the next.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void coarseLocationNeedsPermissionHardwareAndNetworkProvider() {
        assertNeeds(new CoarseLocationCapability(), ACCESS_COARSE_LOCATION, "android.hardware.location.network",
                on -> shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on));
    }

    @Test
    public void fineLocationNeedsPermissionHardwareAndGpsProvider() {
        assertNeeds(new FineLocationCapability(), ACCESS_FINE_LOCATION, "android.hardware.location.gps",
                on -> shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on));
    }

    @Test
    public void wifiNeedsPermissionHardwareAndWifiOn() {
        assertNeeds(new WifiCapability(), ACCESS_WIFI_STATE, "android.hardware.wifi",
                on -> ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on));
    }

    @Test
    public void recordAudioNeedsPermissionAndMicrophone() {
        // Null skips the setting steps in assertNeeds, because recording audio has no provider or
        // radio to switch here.
        assertNeeds(new RecordAudioCapability(), RECORD_AUDIO, "android.hardware.microphone", null);
    }

    @Test
    public void calendarNeedsWriteAndReadPermissions() {
        CalendarCapability calendar = new CalendarCapability();
        // These assertions only hold if each grant call replaces the permissions held instead of
        // adding to them. Write alone and then read alone both leave isPermitted false, and only
        // the call that names both makes it true.
        Permissions.grant(context, WRITE_CALENDAR);
        assertFalse(calendar.isPermitted(context));
        Permissions.grant(context, READ_CALENDAR);
        assertFalse(calendar.isPermitted(context));
        Permissions.grant(context, WRITE_CALENDAR, READ_CALENDAR);
        assertTrue(calendar.isPermitted(context));
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void assertNeeds(Capability capability, String permission, String feature, Consumer<Boolean> setting) {
        // The feature and the setting start enabled, so the first check fails on the permission
        // alone.
        shadowOf(context.getPackageManager()).setSystemFeature(feature, true);
        if (setting != null) {
            setting.accept(true);
        }
        // Granting nothing clears whatever permissions earlier steps left behind.
        Permissions.grant(context);
        assertFalse("permission missing", capability.isPermitted(context));

        Permissions.grant(context, permission);
        assertTrue("all hold", capability.isPermitted(context));

        // The permission is still granted at this point, so this failure comes only from the
        // missing feature.
        shadowOf(context.getPackageManager()).setSystemFeature(feature, false);
        assertFalse("hardware missing", capability.isPermitted(context));

        if (setting != null) {
            // The feature is turned back on so that the setting is the only condition left off.
            shadowOf(context.getPackageManager()).setSystemFeature(feature, true);
            setting.accept(false);
            assertFalse("setting off", capability.isPermitted(context));
        }
    }
}
