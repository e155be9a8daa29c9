/*
 * Checks that testLuhnNumber returns 0 for a number that passes the Luhn check and a non-zero
 * value when one digit is changed.
 */
package com.miroria.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LuhnAlgHelperTest {

    @Test
    public void validNumberSumsToZeroAndAChangedDigitDoesNot() {
        assertEquals(0, LuhnAlgHelper.testLuhnNumber("79927398713"));
        // Only the check digit differs from the valid number above.
        assertNotEquals(0, LuhnAlgHelper.testLuhnNumber("79927398710"));
        // a doubled digit above 4 adds its digit sum: 68 -> (1+2) + 8 = 11, not 12 + 8 = 20
        assertEquals(1, LuhnAlgHelper.testLuhnNumber("68"));
    }
}
