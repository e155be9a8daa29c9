package com.miroria.app.print;

import com.miroria.api.controls.GBar;
import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * This is a painter that draws a gauge bar with a fixed delta.
 */
  class GBarPainter extends PFPainter {

     GBar gauge = new GBar();

     Dimension gaugeSize = new Dimension(70, 10);

     GBarPainter(double delta) {
        gauge.setDelta(delta);
    }

    @Override
    public Dimension getPreferredSize() {
        return gaugeSize;
    }

    @Override
    public void paint(Graphics2D g2) {
        gauge.setSize(gaugeSize);
        gauge.paint(g2);
    }

}
