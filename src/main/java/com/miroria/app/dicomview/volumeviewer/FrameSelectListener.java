/*
 * Moves the viewer to the frame picked in the frame combo box and redraws it.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FrameSelectListener implements ItemListener {
    final Viewer owner;

    FrameSelectListener(Viewer owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // Skips events raised while the viewer itself updates the box.
        if (owner.updating) {
            return;
        }

        // The combo index is zero-based, while frames count from one.
        owner.setFrame(owner.frameBox.getSelectedIndex() + 1);
        owner.showFrame();
        owner.canvas.repaint();
    }
}
