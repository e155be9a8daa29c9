/*
 * Checks CRL in this package, and how Background's risks move with age, with the second value
 * passed to setData and with the first flag.
 */
package org.telralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PriorRiskTest {

    @Test
    public void crownRumpLengthGivesGestationalAge() {
        // 45 mm: 23.73 + 8.052 * sqrt(45 * 1.037) days
        assertEquals(78.736, new CRL(45f).ga_days(), 0.01);
        assertEquals("11+2", new CRL(45f).toString());
        // A 4 mm length gives 0 days.
        assertEquals(0.0, new CRL(4f).ga_days(), 0.0);
    }

    @Test
    public void backgroundRiskRisesWithAgeAndFallsWithGestation() {
        Background at35 = new Background();
        at35.setData(35f, 84f, false, false, false);
        Background at40 = new Background();
        at40.setData(40f, 84f, false, false, false);
        // Five more years of age more than double B21.
        assertTrue(at40.getB21() > 2 * at35.getB21());
        // getBun is what remains after the three risks, to rounding.
        assertEquals(1.0 - at35.getB21() - at35.getB18() - at35.getB13(), at35.getBun(), 1e-12);

        Background later = new Background();
        later.setData(35f, 140f, false, false, false);
        // At 140 instead of 84, B21 and B18 both fall.
        assertTrue(later.getB21() < at35.getB21());
        assertTrue(later.getB18() < at35.getB18());

        Background withFactor = new Background();
        withFactor.setData(35f, 84f, true, false, false);
        assertTrue(withFactor.getB21() > at35.getB21());
    }
}
