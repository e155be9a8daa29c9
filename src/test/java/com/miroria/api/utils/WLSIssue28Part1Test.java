package com.miroria.api.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class WLSIssue28Part1Test {

    @Test
    public void aPointOfWeightZeroIsLeftOutOfTheFit() {
        WLS wls = new WLS(1);
        wls.setData(new double[] { 0, 1, 2, 3 }, new double[] { 1, 3, 5, 100 }, new int[] { 1, 1, 1, 0 });
        assertArrayEquals(new double[] { 1, 2 }, wls.getCoeffs(), 1e-6);
    }
}
