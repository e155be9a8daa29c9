/*
 * Copies the picker's current color into column 2 of the selected table row, then reselects that
 * row. ColorSelectionListener copies the other way when the row selection changes.
 */
package com.miroria.app.diary;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ColorChangeListener implements ChangeListener {
    final ColorPickerPanel picker;

    ColorChangeListener(ColorPickerPanel picker) {
        this.picker = picker;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        int flag = DiaryFrame.state;
        if (flag == 0) {
            if (picker.colorModel.getSelectedColor() == null) {
                return;
            }
        }

        boolean empty = picker.selectionModel.isSelectionEmpty();
        if (flag == 0) {
            if (empty) {
                return;
            }
        }

        // The lowest selected index is the row written to, and setRowSelectionInterval then
        // narrows the selection to that one row.
        int rowIdx = picker.selectionModel.getMinSelectionIndex();
        Color selectedColor = picker.colorModel.getSelectedColor();

        picker.colorTableModel.setValueAt(selectedColor, rowIdx, 2);
        picker.table.setRowSelectionInterval(rowIdx, rowIdx);
    }
}
