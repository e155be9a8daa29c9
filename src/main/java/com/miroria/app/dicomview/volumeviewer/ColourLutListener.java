/*
 * Rebuilds the viewer's colour lookup table from the name chosen in its combo box, then asks the
 * viewer to apply it.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ColourLutListener implements ItemListener {
    final Viewer owner;

    ColourLutListener(Viewer owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        String _name = (String) owner.colourLutBox.getSelectedItem();

        // The table is cleared first, so an empty name or a failed load leaves no table rather
        // than the previous one.
        owner.colourLut = null;

        try {
            if (_name.length() > 0) {
                owner.colourLut = new ColourLUT(_name);
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }

        owner.updateColourLut();
    }
}
