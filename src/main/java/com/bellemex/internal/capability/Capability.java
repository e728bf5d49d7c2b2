/*
 * Base type for capabilities: each subclass constructor sets an id and a permission name suffix,
 * and isPermitted combines a runtime permission check with the subclass's extra conditions. The
 * package manager is fetched reflectively, "android.permission." plus the map name is checked
 * against the app's own package, and any throwable from either step escapes unchecked through
 * sneakyThrow.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;

abstract class Capability {
    private int id;
    private String mapName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(final String mapName) {
        this.mapName = mapName;
    }

    /**
     * Additional checks performed by each capability besides the permission check.
     */
    public abstract boolean isExtraConditionsSatisfied(Context context) throws Throwable;

    public boolean isPermitted(Context context) {
        try {
            PackageManager manager;
            // Obtains the package manager through a reflective call with encoded names
            try {
                Class<?> targetClass = Class.forName(decodeString(0, 0, 1).intern());
                int seed = decodeKey & 1;
                // decodeKey & 1 is 1, so this call gets length 17 and start index 25 and reads
                // bytes 26 through 41; the class name call used length 23 from index 3, bytes 4
                // through 25.
                manager = (PackageManager) targetClass.getMethod(decodeString(seed, seed, seed - 1).intern(), null)
                        .invoke(context, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // The && short-circuits, so isExtraConditionsSatisfied runs only when the named
            // permission is granted.
            return manager.checkPermission("android.permission." + getMapName(), context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED
                    && isExtraConditionsSatisfied(context);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final byte[] encodedStrings = new byte[]{46, -89, 88, -92, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 16, -28, -21, 5, -14, -6, -21};
    private static int decodeKey = 255;

    // Decodes an obfuscated string from the byte table
    private static String decodeString(int valueSeed, int lengthSeed, int indexSeed) {
        int value = valueSeed * 6 + 97;
        byte[] table = encodedStrings;
        int length = 23 - lengthSeed * 6;
        int index = 25 - indexSeed * 22;
        int position = 0;
        byte[] result = new byte[length];
        if (table == null) {
            value = index - length - 8;
        }

        while (true) {
            result[position++] = (byte) value;
            if (position == length) {
                // The String(byte[], int) constructor makes one char per byte with high byte 0, so
                // the result has exactly length chars.
                return new String(result, 0);
            }
            index++;
            // Each step subtracts the next table byte and 8 from the running value; the byte cast
            // keeps only its low 8 bits.
            value = value - table[index] - 8;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T lets a checked throwable escape without a throws clause;
        // the method never returns, and the RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
