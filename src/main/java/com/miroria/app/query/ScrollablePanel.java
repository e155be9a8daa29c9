/*
 * Panel for a scroll pane that scrolls it 30 pixels per unit step and half the visible width or
 * height per block. It keeps its preferred size instead of stretching to the viewport.
 */
package com.miroria.app.query;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class ScrollablePanel extends JPanel implements Scrollable, SwingConstants {
    final FrameHost owner;

    public ScrollablePanel(FrameHost owner) {
        this.owner = owner;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return this.getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Orientation 0 is SwingConstants.HORIZONTAL and 1 is VERTICAL, and other values get 1.
        // When QueryFrame.controlFlag is nonzero, the orientation value itself is returned.
        int controlFlag = QueryFrame.controlFlag;
        if (controlFlag == 0) {
            switch(orientation) {
                case 0:
                    return 30;
                case 1:
                    return 30;
                default:
                    return 1;
            }
        } else {
            return orientation;
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        int controlFlag = QueryFrame.controlFlag;
        if (controlFlag == 0) {
            switch(orientation) {
                case 0:
                    // Integer division, so a visible width of 801 pixels scrolls 400 pixels per
                    // block.
                    return visibleRect.width / 2;
                case 1:
                    return visibleRect.height / 2;
                default:
                    return 1;
            }
        } else {
            return orientation;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning false for both axes keeps the preferred size, so scroll bars appear whenever
        // the panel is larger than the viewport.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
