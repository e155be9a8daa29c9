/*
 * Checks that a log axis built with interval 1 still has interval 1 after being painted twice into
 * the same 100 by 20 rectangle, one too low for its labels.
 */
package com.miroria.api.chart;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LogAxisTest {

    @Test
    public void repaintingAnAxisTooLowForItsLabelsKeepsItsTickInterval() {
        Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
        LogAxis axis = new LogAxis(null, 1f, 1000f, 1f, 1f, false);
        axis.paint(g, new Rectangle(40, 0, 100, 20), 12f);
        axis.paint(g, new Rectangle(40, 0, 100, 20), 12f);
        assertEquals(1f, axis.interval, 0f);
    }
}
