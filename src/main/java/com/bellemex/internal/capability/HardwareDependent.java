package com.bellemex.internal.capability;

import android.content.Context;

/**
 * A capability that needs a hardware feature of the device.
 */
interface HardwareDependent {
    boolean isAvailable(Context context) throws Throwable;
}
