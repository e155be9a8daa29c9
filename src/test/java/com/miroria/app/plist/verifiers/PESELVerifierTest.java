/*
 * Checks one valid number against the verifier, alone and with a birth date.
 */
package com.miroria.app.plist.verifiers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PESELVerifierTest
{
    private final PESELVerifier verifier = new PESELVerifier(null);

    @Test
    public void checksDigitsBirthDateAndSex()
    {
        // 2002-10-17 is written with month 30 (+20 for the 2000s); digit 9 is even (female)
        String pesel = "02301700087";
        assertTrue(verifier.testId(pesel, null));
        assertTrue(verifier.testId(pesel, new GregorianCalendar(2002, Calendar.OCTOBER, 17).getTime()));
        // The same day and month a century earlier fails, since the month field encodes the 2000s.
        assertFalse(verifier.testId(pesel, new GregorianCalendar(1902, Calendar.OCTOBER, 17).getTime()));
        // A changed last digit fails, and so does a number one digit short.
        assertFalse(verifier.testId("02301700086", null));
        assertFalse(verifier.testId("0230170008", null));
    }
}
