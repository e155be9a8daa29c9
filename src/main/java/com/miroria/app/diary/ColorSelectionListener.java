/*
 * When the table selection changes, puts the color stored in column 2 of the lowest selected row
 * into the picker's color model.
 */
package com.miroria.app.diary;

import java.awt.Color;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ColorSelectionListener implements ListSelectionListener {
    final ColorPickerPanel picker;

    ColorSelectionListener(ColorPickerPanel picker) {
        this.picker = picker;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        boolean empty = picker.selectionModel.isSelectionEmpty();
        if (DiaryFrame.state == 0) {
            if (empty) {
                return;
            }
        }

        int rowIdx = picker.selectionModel.getMinSelectionIndex();
        // Column 2 must hold Color values or null, or this cast fails.
        Color selectedColor = (Color) picker.colorTableModel.getValueAt(rowIdx, 2);
        picker.colorModel.setSelectedColor(selectedColor);
    }
}
