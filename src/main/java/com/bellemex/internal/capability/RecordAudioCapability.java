/*
 * Models the microphone capability, id 4, gated on RECORD_AUDIO. Its only extra condition is that
 * a package manager, fetched by reflection, reports the microphone hardware feature; there is no
 * settings check, so a granted permission and a present microphone make isPermitted true.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;

class RecordAudioCapability extends Capability implements HardwareDependent {

    public RecordAudioCapability(){
        setId(4);
        setMapName("RECORD_AUDIO");
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context context) throws Throwable {
        return isAvailable(context);
    }

    @Override
    public boolean isAvailable(Context context) throws Throwable {
        PackageManager manager;
        // Obtains the package manager through a reflective call with encoded names
        try {
            // encodedStrings[5] is -2, so indexSeed is -1 and seed is 0: the class name gets start
            // index 3 and length 23, reading bytes 4 through 25.
            int indexSeed = encodedStrings[5] + 1;
            int seed = indexSeed + 1;
            Class<?> targetClass = Class.forName(decodeString(indexSeed, seed, seed).intern());
            byte seedByte = encodedStrings[4];
            // encodedStrings[4] is 21 and 21 & 3 is 1, so the method name gets start index 25 and
            // length 17, reading bytes 26 through 41.
            int maskedSeed = seedByte & 3;
            manager = (PackageManager) targetClass.getMethod(decodeString(seedByte, maskedSeed, maskedSeed).intern(), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Rethrows the cause, so an exception from the invoked method surfaces unwrapped.
            throw e.getCause();
        }
        return manager.hasSystemFeature("android.hardware.microphone");
    }

    private static final byte[] encodedStrings = new byte[]{55, 45, 31, -81, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21};
    private static int decodeKey = 173;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int indexSeed, int lengthSeed, int valueSeed) {
        int position = -1;
        int value = valueSeed * 6 + 97;
        int index = indexSeed + 4;
        int length = 23 - lengthSeed * 6;
        byte[] table = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last + value - 8;
        }

        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }

            index++;
            value = value + table[index] - 8;
        }
    }
}
