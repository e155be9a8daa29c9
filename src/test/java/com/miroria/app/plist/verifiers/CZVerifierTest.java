/*
 * Runs sample numbers through the static check.
 */
package com.miroria.app.plist.verifiers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CZVerifierTest
{
    @Test
    public void acceptsNumbersDivisibleByElevenAndRejectsOthers()
    {
        assertTrue(CZVerifier.testId(""));
        // The same number passes with or without the slash, and changing its last digit makes it
        // fail.
        assertTrue(CZVerifier.testId("736028/5163"));
        assertTrue(CZVerifier.testId("7360285163"));
        assertFalse(CZVerifier.testId("736028/5164"));
        // a three-digit suffix is an old number without check digit
        assertTrue(CZVerifier.testId("450101/123"));
    }
}
