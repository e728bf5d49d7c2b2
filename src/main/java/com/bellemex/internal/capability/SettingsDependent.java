package com.bellemex.internal.capability;

import android.content.Context;

/**
 * A capability that needs a setting the user can switch on and off.
 */
interface SettingsDependent {
    boolean isEnabled(Context context);
}
