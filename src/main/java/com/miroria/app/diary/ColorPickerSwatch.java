/*
 * Swatch panel that owns its own JColorChooser and remembers the last picked colour. A
 * ColorChooserMouseListener, attached at construction, receives its mouse events. Static accessors
 * take the swatch as an argument and expose the chooser and the picked colour to other classes in
 * the package.
 */
package com.miroria.app.diary;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.DefaultColorSelectionModel;

class ColorPickerSwatch extends ColorSwatchPanel
{
    final AppConfSetupPane pane;
    private Color pickedColor = null;
    private JColorChooser colorChooser = new JColorChooser();

    public ColorPickerSwatch(AppConfSetupPane appconfsetuppane, String s, Color color)
    {
        super(new DefaultColorSelectionModel(), s, color);
        this.pane = appconfsetuppane;
        super.getBoxFillColor();
        addMouseListener(new ColorChooserMouseListener(this, appconfsetuppane));
    }

    public void setBoxFillColor(Color color)
    {
        super.setBoxFillColor(color);
    }

    static JColorChooser getColorChooser(ColorPickerSwatch swatch)
    {
        return swatch.colorChooser;
    }

    /**
     * Returns the colour it just stored, so a caller can assign it and use it in one expression.
     */
    static Color setPickedColor(ColorPickerSwatch swatch, Color color)
    {
        swatch.pickedColor = color;
        return color;
    }

    static Color getPickedColor(ColorPickerSwatch swatch)
    {
        return swatch.pickedColor;
    }
}
