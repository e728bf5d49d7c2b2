/*
 * Models the fine location capability, id 2, gated on ACCESS_FINE_LOCATION. Its extra condition
 * needs the GPS hardware feature, read from a package manager fetched by reflection, and the GPS
 * provider enabled in LocationManager; the feature check runs first and the provider check is
 * skipped when it fails.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

class FineLocationCapability extends Capability implements
        HardwareDependent,
        SettingsDependent {

    public FineLocationCapability() {
        setId(2);
        setMapName("ACCESS_FINE_LOCATION");
    }

    @Override
    public boolean isEnabled(Context context) {
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isAvailable(Context context) throws Throwable {
        PackageManager manager;
        // Obtains the package manager through a reflective call with encoded names
        try {
            Class<?> targetClass = Class.forName(decodeString(0, 0, 1).intern());
            // encodedStrings[8] is 2, so seed is 1: decodeString(1, 1, 0) sets length 23 - 6 = 17
            // and start index 25, and since index is bumped before each read it consumes bytes 26
            // through 41; the class name call (0, 0, 1) uses length 23 from index 3, bytes 4
            // through 25.
            int seed = encodedStrings[8] - 1;
            manager = (PackageManager) targetClass.getMethod(decodeString(seed, seed, seed - 1).intern(), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Rethrows the cause, so an exception from the invoked method surfaces unwrapped.
            throw e.getCause();
        }
        return manager.hasSystemFeature("android.hardware.location.gps");
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context context) throws Throwable {
        return isAvailable(context) && isEnabled(context);
    }

    private static final byte[] encodedStrings = new byte[]{116, -5, 109, 34, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21};
    private static int decodeKey = 134;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int lengthSeed, int valueSeed, int indexSeed) {
        byte[] table = encodedStrings;
        int length = 23 - lengthSeed * 6;
        int index = 25 - indexSeed * 22;
        int position = 0;
        int value = valueSeed * 6 + 97;
        byte[] result = new byte[length];
        if (table == null) {
            value = index + length - 8;
        }

        while (true) {
            result[position++] = (byte) value;
            index++;
            if (position == length) {
                return new String(result, 0);
            }

            value = value + table[index] - 8;
        }
    }
}
