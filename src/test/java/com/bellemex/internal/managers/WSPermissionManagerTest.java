/*
 * Checks that WSPermissionManager reports all required permissions as granted only when the full
 * set is held.
 */
package com.bellemex.internal.managers;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bellemex.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSPermissionManagerTest {

    @Test
    public void allRequiredPermissionsAreGrantedOnlyWhenEachIs() throws Throwable {
        Application context = RuntimeEnvironment.getApplication();
        Permissions.grant(context, INTERNET, READ_PHONE_STATE, ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE);
        // All five permissions are held, so the check passes.
        assertTrue(new WSPermissionManager(context).isAllRequiredPermissionsGranted());

        // The same set without ACCESS_FINE_LOCATION must fail. A new manager is built after each
        // grant, so each check reads the permissions current at that moment.
        Permissions.grant(context, INTERNET, READ_PHONE_STATE, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE);
        assertFalse(new WSPermissionManager(context).isAllRequiredPermissionsGranted());
    }
}
