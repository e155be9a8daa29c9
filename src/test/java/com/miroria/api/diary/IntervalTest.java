/*
 * Checks that Interval.contains takes an interval ending exactly at its own end, and itself, but
 * not one running 30 minutes past its end.
 */
package com.miroria.api.diary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.miroria.api.diary.models.Interval;

public class IntervalTest {

    @Test
    public void containsAnIntervalUpToItsEnd() {
        Interval day = new Interval(8 * 60, 18 * 60);
        assertTrue(day.contains(new Interval(17 * 60, 18 * 60)));
        assertTrue(day.contains(day));
        assertFalse(day.contains(new Interval(17 * 60, 18 * 60 + 30)));
    }
}
