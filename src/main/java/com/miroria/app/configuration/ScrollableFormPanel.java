/*
 * Form panel that, inside a scroll pane, follows the viewport's width and scrolls only vertically.
 * It asks for its full preferred size as the viewport size. When ConfigScreen.flag is 0, one
 * scroll unit is 30 pixels and one block is half of the visible rectangle in the scrolled
 * direction.
 */
package com.miroria.app.configuration;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.hs.formlayout.FormPanel;

class ScrollableFormPanel
extends FormPanel
implements Scrollable,
SwingConstants {
    final ConfigDialog dialog;

    ScrollableFormPanel(ConfigDialog configDialog) {
        super(8, 8, 8, 8);
        this.dialog = configDialog;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning true makes the form narrow or widen with the viewport, so no horizontal scroll
        // bar appears.
        return true;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return this.getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle rectangle, int orientation, int direction) {
        int increment = orientation;
        if (ConfigScreen.flag == 0) {
            switch (increment) {
                case HORIZONTAL: {
                    return 30;
                }
                case VERTICAL: {
                    return 30;
                }
            }
            increment = 1;
        }
        return increment;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle rectangle, int orientation, int direction) {
        int increment = orientation;
        if (ConfigScreen.flag == 0) {
            switch (increment) {
                case HORIZONTAL: {
                    return rectangle.width / 2;
                }
                case VERTICAL: {
                    // Example: a 400-pixel-high visible area pages by 200 pixels.
                    return rectangle.height / 2;
                }
            }
            increment = 1;
        }
        return increment;
    }
}
