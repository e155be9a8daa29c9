/*
 * Writes a licence file whose signature cannot be verified. It checks that reading it is refused,
 * that every licence query then answers as if nothing were licensed, and that errors are reported,
 * both before and after demo() is called.
 */
package com.miroria.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class MiroriaLicenseTest {

    @Test
    public void aLicenceThatCannotBeCheckedLicensesNothing() throws Exception {
        File file = File.createTempFile("licence", ".lic");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
            w.write("customer=Clinic\nserial=42\nmaxUsers=5\nnetwork=true\nmodule.diary=2099-01-01\nfeature.hl7=2099-01-01\n"
                    + "signature=AAAA\n");
        }
        assertFalse(MiroriaLicense.readLicense(file));
        assertFalse(MiroriaLicense.isValid());
        assertFalse(MiroriaLicense.isModuleLicensed("diary"));
        assertFalse(MiroriaLicense.isFeatureLicensed("hl7"));
        assertNull(MiroriaLicense.getModule("diary"));
        assertEquals(0, MiroriaLicense.getMaxUsers());
        // nothing of the refused file is answered: not the network licence, which the start would take
        assertFalse(MiroriaLicense.isNetworkLicense());
        assertTrue(MiroriaLicense.getErrors().length > 0);

        // Switching to demo mode after a refused file must not bring back the file's modules.
        MiroriaLicense.demo();
        assertFalse(MiroriaLicense.isModuleLicensed("diary"));
    }
}
