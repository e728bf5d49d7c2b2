/*
 * Encrypts strings into uppercase hex text and decrypts such hex text back, with one key and
 * cipher built once in the constructor from a caller-supplied key string. The constructor fills
 * mySecretKey and myCipher, and encrypt and decrypt then share them through process. process sets
 * the cipher's mode before each use, so one instance serves both directions. Class and method
 * names for the reflective calls are built at run time by decodeString from the byte table.
 */
package com.bellemex.internal.encryption;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;

public class DesEncryption {

    // Builds the secret key and the cipher through reflection, using encoded class and method names
    public DesEncryption(String deKey) {
        DESKeySpec keySpec = null;
        try {
            try {
                // The key text's UTF-8 bytes feed DESKeySpec, which uses the first 8 bytes and
                // throws InvalidKeyException when fewer than 8 are given.
                keySpec = new DESKeySpec(deKey.getBytes("UTF-8"));
                Object keyFactory;
                try {
                    Object[] factoryArgs = new Object[1];
                    factoryArgs[0] = KEY_ENCRYPTION_SCHEME;
                    Method mSecretKeyFactory = Class.forName(decodeString(decodeKey | 0x40, decodeKey, encodedStrings[20])).getMethod(decodeString(encodedStrings[20], encodedStrings[42], encodedStrings[10]), String.class);
                    keyFactory = mSecretKeyFactory.invoke(null, factoryArgs);
                } catch (Throwable factoryError) {
                    // A reflective invoke wraps the target's exception, so getCause unwraps it and
                    // the typed catches below see the real exception.
                    throw factoryError.getCause();
                }
                SecretKey secretKey;
                try {
                    Object[] generateArgs = new Object[1];
                    generateArgs[0] = keySpec;
                    Class<?> factoryClass = Class.forName(decodeString(decodeKey | 0x40, decodeKey, encodedStrings[20]));
                    String methodName = decodeString(encodedStrings[22] - 1, encodedStrings[42], -encodedStrings[88]);
                    Class[] parameterTypes = new Class[1];
                    parameterTypes[0] = Class.forName(decodeString(encodedStrings[24], decodeKey, decodeKey + 1));
                    Method generateMethod = factoryClass.getMethod(methodName, parameterTypes);
                    secretKey = (SecretKey) generateMethod.invoke(keyFactory, generateArgs);
                } catch (Throwable keyError) {
                    throw keyError.getCause();
                }
                mySecretKey = secretKey;
                Cipher cipher;
                try {
                    Object[] cipherArgs = new Object[1];
                    cipherArgs[0] = CIPHER_ENCRYPTION_SCHEME;
                    cipher = (Cipher) Class.forName(decodeString(decodeKey | 0x58, decodeKey, encodedStrings[11])).getMethod(decodeString(encodedStrings[20], encodedStrings[42], encodedStrings[10]), String.class).invoke(null, cipherArgs);
                } catch (Throwable cipherError) {
                    throw cipherError.getCause();
                }
                myCipher = cipher;
            } catch (InvalidKeyException badKeyException) {
                // A key that DESKeySpec rejects is reported to the caller as an unchecked
                // IllegalArgumentException that keeps the original as its cause.
                throw new IllegalArgumentException("Invalid key supplied", badKeyException);
            } catch (UnsupportedEncodingException e1) {
            } catch (InvalidKeySpecException e) {
            } catch (NoSuchPaddingException e) {
            } catch (NoSuchAlgorithmException e) {
            }
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked exceptions rethrown above leave the constructor without a
            // throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Static methods for turning a String to byte array and vice versa
     */

    protected static byte[] fromHex(String s) {
        // Each pair of hex digits becomes one byte, and an odd-length input drops its last digit
        // because length / 2 rounds down, so "0AF" gives the single byte 0x0A.
        byte[] data = new byte[s.length() / 2];

        for (int i = 0; i < data.length; i++) {
            // Parsing in radix 16 accepts both cases, and "FF" parses to 255, which byteValue
            // turns into -1.
            data[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return data;
    }

    protected static String toHex(byte[] array) {

        // A null array gives an empty string instead of an exception.
        if (array == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(array.length * 2);
        for (byte b : array) {
            // Masking with 0x0f keeps negative bytes in range, so -1 gives (b >> 4) & 0x0f = 15
            // and b & 0x0f = 15, written as "FF".
            buffer.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }

        return buffer.toString();
    }

    public String encrypt(String plaintext) {
        // getBytes() uses the platform default charset while decrypt decodes as UTF-8, so text
        // round-trips unchanged when the default is UTF-8.
        return toHex(process(Cipher.ENCRYPT_MODE, plaintext.getBytes()));
    }

    public String decrypt(String hex) {
        byte[] b = process(Cipher.DECRYPT_MODE, fromHex(hex));
        String decodedString = null;
        // process returns null when the cipher step throws, and decrypt passes that null on to its
        // caller.
        if (b == null) {
            return null;
        }
        try {
            decodedString = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return decodedString;
    }

    private byte[] process(int mode, byte[] data) {
        byte[] b = null;
        try {
            try {
                // Setting the mode on every call is what lets one shared cipher alternate between
                // encrypting and decrypting.
                myCipher.init(mode, mySecretKey);
                try {
                    Object[] finalArgs = new Object[1];
                    finalArgs[0] = data;
                    // The reflected method is called on myCipher with the whole input as one byte
                    // array, and its byte array result becomes b.
                    b = (byte[]) Class.forName(decodeString(decodeKey | 0x58, decodeKey, encodedStrings[11])).getMethod(decodeString(encodedStrings[60], encodedStrings[20], encodedStrings[86]), byte[].class).invoke(myCipher, finalArgs);
                } catch (Throwable invokeError) {
                    throw invokeError.getCause();
                }
            } catch (InvalidKeyException e) {
            } catch (Exception e) {
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

        return b;
    }

    /**
     * With PKCS5 padding the output is rounded up to the next multiple of 8 bytes, so 5 input
     * bytes give 8 and 8 give 16, which toHex turns into 16 and 32 characters.
     */
    private static final String CIPHER_ENCRYPTION_SCHEME = "DES/ECB/PKCS5Padding";
    private static final String KEY_ENCRYPTION_SCHEME = "DES";
    private final static String HEX = "0123456789ABCDEF";

    private SecretKey mySecretKey;
    private Cipher myCipher;

    private static final byte[] encodedStrings = { 107, 19, -116, -113, -6, 24, -18, 26, -71, 56, 18, 10, -6, 7, -2, -62, 24, 41, 10, -5, 0, 16, 14, -38, 38, 8, -10, 14, -6, 24, -18, 26, -71, 56, 18, 10, -6, 7, -2, -62, 40, 21, 1, 18, -10, 18, -38, 29, 23, -48, 30, 5, 20, -2, 6, 10, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 72, 0, -8, 1, -50, 32, 29, 23, -35, 32, -8, 1, 1, 12, -6, 16, -14, 22, -12, -15, 21, 1, 18, -10, 18, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5 };

    private static int decodeKey = 2;

    // Decodes a string from the encoded table
    private static String decodeString(int offset, int start, int lengthBase) {
        // The result has 29 - lengthBase bytes. The first byte is start * 3 + 100, and each later
        // byte adds table[position] - 3 as the position moves forward from 94 - offset.
        int length = 29 - lengthBase;
        int value = start * 3 + 100;
        int index = 0;
        int position = 94 - offset;
        byte[] table = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            position++;
            value = last + value - 3;
        }
        while (true) {
            result[index] = (byte) value;
            if (index == last) {
                // The high-byte constructor maps each byte to one char whose upper 8 bits are
                // zero.
                return new String(result, 0).intern();
            }
            index++;
            byte delta = table[position];
            position++;
            value = value + delta - 3;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged, and the return type lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
