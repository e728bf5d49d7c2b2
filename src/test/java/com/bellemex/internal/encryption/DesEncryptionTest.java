/*
 * Checks that DesEncryption gets a string back through encrypt and decrypt, that another key
 * cannot read it, and that it refuses an unusable key.
 */
package com.bellemex.internal.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DesEncryptionTest {

    @Test
    public void decryptGivesBackWhatEncryptMade() {
        DesEncryption des = new DesEncryption("k3y-0f-8");
        String hex = des.encrypt("ad space 42");
        assertNotEquals("ad space 42", hex);
        assertEquals("ad space 42", des.decrypt(hex));
        // A wrong key makes decrypt return null rather than throw.
        assertNull(new DesEncryption("0th3r-k3y").decrypt(hex));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aKeyThatDesRefusesThrows() {
        // The constructor must throw for this five-character key.
        new DesEncryption("short");
    }
}
