/*
 * Scroll pane that keeps the wrapped component's preferred width but always asks for a height of
 * 400, so taller content scrolls instead of growing the container.
 */
package com.miroria.app.configuration;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class FixedHeightScrollPane
extends JScrollPane {
    final ConfigDialog dialog;

    FixedHeightScrollPane(ConfigDialog configDialog, Component component) {
        super(component);
        this.dialog = configDialog;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        dimension.height = 400;
        return dimension;
    }
}
