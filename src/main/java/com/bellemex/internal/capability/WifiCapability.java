/*
 * Models the Wi-Fi capability, id 7, gated on ACCESS_WIFI_STATE. Its extra condition requires the
 * wifi hardware feature, read from a package manager fetched by reflection, and then that
 * WifiManager reports Wi-Fi enabled; the second check is skipped when the first fails. The
 * constructor sits after the other methods but still sets the id and map name that isPermitted
 * reads.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

class WifiCapability extends Capability implements
        HardwareDependent,
        SettingsDependent {

    @Override
    public boolean isExtraConditionsSatisfied(Context context) throws Throwable {
        return isAvailable(context) && isEnabled(context);
    }

    @Override
    public boolean isEnabled(Context context) {
        final WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isAvailable(Context context) throws Throwable {
        PackageManager manager;
        // Obtains the package manager through a reflective call with encoded names
        try {
            Class<?> targetClass = Class.forName(decodeString(0, 0, -1).intern());
            // encodedStrings[8] is 2 and encodedStrings[4] is 21, so the method name call is
            // decodeString(1, 1, 21): length 17 and start index 25, reading bytes 26 through 41;
            // the class name call (0, 0, -1) gives index 3 and length 23, bytes 4 through 25.
            int seed = encodedStrings[8] - 1;
            manager = (PackageManager) targetClass.getMethod(decodeString(seed, seed, encodedStrings[4]).intern(), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Rethrows the cause, so an exception from the invoked method surfaces unwrapped.
            throw e.getCause();
        }
        return manager.hasSystemFeature("android.hardware.wifi");
    }

    public WifiCapability() {
        setId(7);
        setMapName("ACCESS_WIFI_STATE");
    }

    private static final byte[] encodedStrings = new byte[]{108, 76, -116, -20, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21};
    private static int decodeKey = 148;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int valueSeed, int lengthSeed, int indexSeed) {
        int position = 0;
        int value = valueSeed * 6 + 97;
        int index = indexSeed + 4;
        byte[] table = encodedStrings;
        int length;
        byte[] result = new byte[length = 23 - lengthSeed * 6];
        int last = length - 1;
        if (table == null) {
            value = last + value - 8;
        }

        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }

            position++;
            index++;
            value = value + table[index] - 8;
        }
    }
}
