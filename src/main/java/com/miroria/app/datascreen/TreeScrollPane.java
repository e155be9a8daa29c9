/*
 * Scroll pane around a given view whose maximum size is held to its preferred size, so layouts
 * that respect maximum sizes don't stretch it beyond what it asks for.
 */
package com.miroria.app.datascreen;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

class TreeScrollPane extends JScrollPane {
    final DataScreenPanel panel;

    TreeScrollPane(DataScreenPanel panel, JComponent view) {
        super(view);
        this.panel = panel;
    }

    @Override
    public Dimension getMaximumSize() {
        // The current preferred size is returned on every call, so the cap follows any later
        // change in the preferred size.
        return super.getPreferredSize();
    }
}
