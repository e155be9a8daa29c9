package com.miroria.app.mainframe;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Empty icon of a fixed size of 60 x 90 pixels. Nothing is painted.
 */
class PlaceholderIcon extends ImageIcon {
    PlaceholderIcon(Component iconPanel) {
        this.iconPanel = iconPanel;
    }

    public int getIconWidth() {
        return 60;
    }

    public int getIconHeight() {
        return 90;
    }

    public void paintIcon(Component component, Graphics graphics, int x, int y) {
    }

    final Component iconPanel;
}
