/*
 * Parses the chosen scale text as a float, stores it on the viewer, and redraws.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ScaleSelectListener implements ItemListener {
    final Viewer owner;

    ScaleSelectListener(Viewer owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // Items must be numeric text such as "1.5"; anything else throws NumberFormatException.
        owner.scale = Float.valueOf(owner.scaleBox.getSelectedItem().toString()).floatValue();
        owner.showFrame();
        owner.canvas.repaint();
    }
}
