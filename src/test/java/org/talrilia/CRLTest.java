/*
 * Checks CRL's gestational age in days, days / 7 as weeks, and the weeks+days text.
 */
package org.talrilia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRLTest {

    @Test
    public void gestationalAgeFollowsTheCrownRumpLength() {
        CRL crl = new CRL(45f);
        double days = 23.73 + 8.052 * Math.sqrt(45 * 1.037);
        assertEquals(days, crl.ga_days(), 1e-4);
        assertEquals(days / 7, crl.ga_weeks(), 1e-5);
        // 78.7 days round to 79: 11 weeks and 2 days
        assertEquals("11+2", crl.toString());
    }

    @Test
    public void lengthsBelowFiveMillimetresGiveNoAge() {
        // Below 5 mm the age is 0 days, which prints as 0+0.
        assertEquals(0.0, new CRL(4.9f).ga_days(), 0.0);
        assertEquals("0+0", new CRL(1f).toString());
    }
}
