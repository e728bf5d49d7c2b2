/*
 * Models the coarse location capability, id 1, gated on ACCESS_COARSE_LOCATION. Its extra
 * condition requires that the device reports the network location feature, read from a package
 * manager fetched by reflection, and that the network provider is enabled in LocationManager. The
 * hardware check runs first, so the provider lookup is skipped on devices without the feature.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

class CoarseLocationCapability extends Capability implements
        HardwareDependent,
        SettingsDependent {

    public CoarseLocationCapability() {
        setId(1);
        setMapName("ACCESS_COARSE_LOCATION");
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context context) throws Throwable {
        return isAvailable(context) && isEnabled(context);
    }

    @Override
    public boolean isEnabled(Context context) {
        return ((LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean isAvailable(Context context) throws Throwable {
        PackageManager manager;
        // Obtains the package manager through a reflective call with encoded names
        try {
            Class<?> targetClass = Class.forName(decodeString(0, 0, 1).intern());
            // encodedStrings[8] is 2, so seed is 1 and the call is decodeString(1, 1, 0): index 1
            // * 22 + 4 = 26 and length 0 * 6 + 17 = 17, reading bytes 26 through 41; the class
            // name call (0, 0, 1) gives index 4 and length 23, bytes 4 through 25.
            int seed = encodedStrings[8] - 1;
            manager = (PackageManager) targetClass.getMethod(decodeString(seed, seed, seed - 1).intern(), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Rethrows the cause, so an exception from the invoked method surfaces unwrapped.
            throw e.getCause();
        }
        return manager.hasSystemFeature("android.hardware.location.network");
    }

    private static final byte[] encodedStrings = new byte[]{58, 6, -122, -41, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21};
    private static int decodeKey = 42;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int indexSeed, int valueSeed, int lengthSeed) {
        int length = lengthSeed * 6 + 17;
        int index = indexSeed * 22 + 4;
        int position = 0;
        int value = valueSeed * 6 + 97;
        byte[] table = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + index++ - 8;
        }

        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }

            position++;
            byte step = table[index];
            index++;
            value = value + step - 8;
        }
    }
}
