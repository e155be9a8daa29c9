/*
 * Tests CentileArray: a fixed capacity, ordered storage, linear interpolation between sorted
 * values, and NaN for out-of-range centiles, out-of-range indexes or an array with no values.
 */
package com.miroria.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CentileArrayTest {

    @Test
    public void centilesInterpolateOverTheSortedValues() {
        CentileArray a = new CentileArray(5);
        for (double v : new double[] { 40, 10, 30, 20, 50 }) {
            assertTrue(a.addElement(v));
        }
        // Capacity 5 is reached, so a sixth value is refused with false.
        assertFalse("the array is full", a.addElement(60));
        assertEquals(10.0, a.getElementAt(0), 0.0);
        assertEquals(50.0, a.getElementAt(4), 0.0);
        // The index is 0.5 × 4 = 2, which falls exactly on the middle value, 30.
        assertEquals(30.0, a.getCentile(50), 1e-9);
        // index 0.1 * 4 = 0.4: 10 + 0.4 * (20 - 10)
        assertEquals(14.0, a.getCentile(10), 1e-9);
        // The index is 0.9 × 4 = 3.6, so the result is 40 + 0.6 × (50 − 40) = 46.
        assertEquals(46.0, a.getCentile(90), 1e-9);
    }

    @Test
    public void centilesOutsideTheOpenRangeOrOfNoValuesAreNaN() {
        CentileArray a = new CentileArray();
        assertTrue(Double.isNaN(a.getCentile(50)));
        a.addElement(7);
        assertEquals(7.0, a.getCentile(50), 0.0);
        // 0 and 100 lie outside the open range, so they give NaN even though a value is stored.
        assertTrue(Double.isNaN(a.getCentile(0)));
        assertTrue(Double.isNaN(a.getCentile(100)));
        // Index 1 is past the single stored value, so it reads as NaN.
        assertTrue(Double.isNaN(a.getElementAt(1)));
    }
}
