/*
 * Models the calendar capability, id 3, whose base-class check uses WRITE_CALENDAR and whose extra
 * condition also requires READ_CALENDAR for the app's own package, so isPermitted is true only
 * when both are granted.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;

public class CalendarCapability extends Capability {

    public CalendarCapability(){
        setId(3);
        setMapName("WRITE_CALENDAR");
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context context) throws Throwable {
        PackageManager manager;
        // Obtains the package manager through a reflective call with encoded names
        try {
            // decodeString(0, -1, 0) starts at index 3 with length 23, and since index is bumped
            // before each read it consumes table bytes 4 through 25.
            Class<?> targetClass = Class.forName(decodeString(0, -1, 0).intern());
            int valueSeed = decodeKey & 3;
            byte seedByte = encodedStrings[4];
            // decodeKey & 3 is 1 and encodedStrings[4] & 3 is 1, so the method name gets start
            // index 25 and length 17, reading bytes 26 through 41, the table's last byte; it is
            // looked up with no parameters and invoked on the context with no arguments.
            manager = (PackageManager) targetClass.getMethod(decodeString(valueSeed, seedByte, seedByte & 3).intern(), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Rethrows the cause, so an exception raised inside the invoked method surfaces rather
            // than its reflective wrapper.
            throw e.getCause();
        }
        return manager.checkPermission("android.permission.READ_CALENDAR", context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static final byte[] encodedStrings = new byte[]{46, -42, -67, 53, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21};
    private static int decodeKey = 221;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int valueSeed, int indexSeed, int lengthSeed) {
        int index = indexSeed + 4;
        int position = -1;
        byte[] table = encodedStrings;
        int value = valueSeed * 6 + 97;
        int length;
        // Each unit of lengthSeed shortens the result by 6: 0 gives 23 bytes, 1 gives 17.
        byte[] result = new byte[length = 23 - lengthSeed * 6];
        int last = length - 1;
        if (table == null) {
            value = last + index - 8;
        }

        while (true) {
            position++;
            result[position] = (byte) value;
            index++;
            if (position == last) {
                return new String(result, 0);
            }
            value = value + table[index] - 8;
        }
    }
}
