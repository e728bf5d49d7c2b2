/*
 * Sets which permissions Robolectric's package manager reports as granted to the app.
 */
package com.bellemex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;

/**
 * Grants the app exactly the given permissions, as PackageManager.checkPermission sees them.
 */
public class Permissions {

    public static void grant(Context context, String... permissions) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Replaces the whole list, so earlier grants are lost; with no arguments, nothing is
        // granted.
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }
}
