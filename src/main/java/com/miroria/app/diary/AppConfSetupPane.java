package com.miroria.app.diary;

import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ValueFormat;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/** The diary's application settings: the fill colour of the appointment boxes. */
class AppConfSetupPane extends JPanel {
    private final ColorPickerSwatch boxFillSwatch;

    AppConfSetupPane() {
        super(new FlowLayout(FlowLayout.LEADING));
        String key = ColorSwatchPanel.lookupStrings[1];
        boxFillSwatch = new ColorPickerSwatch(this, DiaryFrame.getResource().getString(ColorSwatchPanel.lookupStrings[0]),
                AProperties.getColor(key, GlobalStaticFields.DiaryConf.defaultBoxFillColor));
        add(boxFillSwatch);
    }

    /** Stores the chosen colour, as the swatches read it back. */
    void saveSettings() {
        Color color = ColorPickerSwatch.getPickedColor(boxFillSwatch);
        if (color != null) {
            AProperties.set(ColorSwatchPanel.lookupStrings[1], ValueFormat.format(color));
        }
    }
}
