/*
 * Tests SDate parsing with an explicit pattern and with a guessed format under strict and lenient
 * modes, and tests WLS polynomial fits, including too few points and a point of weight zero.
 */
package com.miroria.api.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class DateAndFitTest {

    @Test
    public void sdateReadsAGivenPatternAndGuessesTheFormatOfDigits() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2020-01-31", iso.format(new SDate("31.01.2020", "dd.MM.yyyy")));

        // year first, then a month that could be a day: accepted only when lenient
        assertEquals("2020-01-31", iso.format(new SDate("20200131", Locale.UK, true)));
        try {
            new SDate("20200131", Locale.UK, false);
            fail("a guessed month is not accepted strictly");
        } catch (ParseException expected) {
        }
        try {
            // With a month of 13, even lenient mode must throw rather than roll the date over.
            new SDate("20201331", Locale.UK, true);
            fail("month 13 does not exist");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void wlsFitsAKnownPolynomial() {
        double[] x = { 0, 1, 2, 3, 4, 5 };
        double[] y = new double[x.length];
        // y = 1 + 2x + 3x², so the fit must give back the coefficients 1, 2 and 3, constant term
        // first.
        for (int i = 0; i < x.length; i++) y[i] = 1 + 2 * x[i] + 3 * x[i] * x[i];
        WLS wls = new WLS(2);
        // A null weight array fits every point with equal weight.
        assertEquals(true, wls.setData(x, y, null));
        assertArrayEquals(new double[] { 1, 2, 3 }, wls.getCoeffs(), 1e-6);

        // Two points cannot fix three coefficients, so setData reports failure.
        assertEquals(false, new WLS(2).setData(new double[] { 1, 2 }, new double[] { 1, 2 }, null));
        // A WLS that has never been given data has no coefficients.
        assertNull(new WLS(0).getCoeffs());
    }

    @Test
    public void aPointOfWeightZeroIsLeftOutOfTheFit() {
        WLS wls = new WLS(1);
        // The outlier (3, 100) has weight 0. The other three points lie exactly on y = 1 + 2x.
        wls.setData(new double[] { 0, 1, 2, 3 }, new double[] { 1, 3, 5, 100 }, new int[] { 1, 1, 1, 0 });
        assertArrayEquals(new double[] { 1, 2 }, wls.getCoeffs(), 1e-6);
    }
}
