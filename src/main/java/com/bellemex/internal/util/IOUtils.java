package com.bellemex.internal.util;

import android.content.Context;

public class IOUtils {

	/**
	 * MRAID sizes are density-independent: device pixels divided by the display density.
	 */
	public static int convertDevicePixelToMraidPoint(int pixels, Context context) {
		return (int) (pixels / context.getResources().getDisplayMetrics().density);
	}
}
