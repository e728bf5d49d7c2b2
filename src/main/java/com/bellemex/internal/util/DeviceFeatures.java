/*
 * Decides, per WSMraid feature, whether the device supports it. SMS and phone depend on the
 * telephony system feature, calendar on CalendarCapability, and storing pictures on the external
 * storage write permission.
 */
package com.bellemex.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bellemex.internal.capability.CalendarCapability;
import com.bellemex.internal.entity.WSMraid;

/**
 * Which MRAID features this device supports, as WSMraid reports them to the ad.
 */
public class DeviceFeatures {

	private Context context;

	public DeviceFeatures(Context context) {
		this.context = context;
	}

	public boolean isFeatureSupported(WSMraid.FEATURES feature) {
		PackageManager manager = context.getPackageManager();
		switch (feature) {
			case SMS:
			case PHONE:
				return manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			case CALENDAR:
				return new CalendarCapability().isPermitted(context);
			case STORE_PICTURE:
				return manager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())
						== PackageManager.PERMISSION_GRANTED;
			// Catches every constant not listed above, including any added later, and answers by
			// API level 11 or higher.
			default: // INLINE_VIDEO
				return Build.VERSION.SDK_INT >= 11;
		}
	}
}
