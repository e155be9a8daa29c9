/*
 * Applies the colour chosen in a swatch's colour chooser. It records the colour as the swatch's
 * picked colour, which saveSettings later stores, and repaints the swatch filled with it.
 */
package com.miroria.app.diary;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** OK in the colour chooser: the swatch takes the chosen colour. */
class ColorChooserAction implements ActionListener {
    final ColorChooserMouseListener listener;

    ColorChooserAction(ColorChooserMouseListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ColorPickerSwatch swatch = listener.swatch;
        Color color = ColorPickerSwatch.getColorChooser(swatch).getColor();
        ColorPickerSwatch.setPickedColor(swatch, color);
        swatch.setBoxFillColor(color);
        swatch.repaint();
    }
}
