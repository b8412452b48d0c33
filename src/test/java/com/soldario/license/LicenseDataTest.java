/*
 * Checks that LicenseData.load returns null for these resource paths and byte arrays.
 */
package com.soldario.license;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LicenseDataTest {
    @Test
    public void noKeyResourceGivesNoLicence() {
        assertNull(LicenseData.load(LicenseDataTest.class, "/license.bin", "/license.txt", new byte[] {1, 0, 1}, new byte[] {(byte) 0xC5, 0x1F}));
    }
}
