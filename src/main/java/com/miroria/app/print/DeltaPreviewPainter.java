package com.miroria.app.print;

import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints the shared delta bar at a fixed size with the painter's current delta.
 */
class DeltaPreviewPainter extends PFPainter {

    final Dimension size;
    final DeltaPainter painter;

    DeltaPreviewPainter(DeltaPainter p, Dimension size) {
        this.painter = p;
        this.size = size;
    }
    
    @Override
    public Dimension getPreferredSize() {
        return size;
    }

    @Override
    public void paint(Graphics2D g2d) {
        DeltaPainter.deltaBar.setSize(size);
        DeltaPainter.deltaBar.setDelta(painter.model.fixedWidth);
        DeltaPainter.deltaBar.paint(g2d);
    }
}
