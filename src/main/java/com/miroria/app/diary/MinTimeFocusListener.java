/*
 * When the start-time field loses focus, its time in minutes becomes the lower limit of the time
 * cell editors in columns 0 and 1 of the detail table.
 */
package com.miroria.app.diary;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MinTimeFocusListener extends FocusAdapter {

    final DiarySetup setup;

    MinTimeFocusListener(DiarySetup setup) {
        this.setup = setup;
    }

    /**
     * Invoked when a component loses the keyboard focus.
     */
    @Override
    public void focusLost(FocusEvent fe) {

        // Both columns must hold TimeCellEditor instances, otherwise this cast fails.
        TimeCellEditor editor0 = (TimeCellEditor) setup.detailTable.getColumnModel().getColumn(0).getCellEditor();
        TimeCellEditor editor1 = (TimeCellEditor) setup.detailTable.getColumnModel().getColumn(1).getCellEditor();

        editor0.setGlobalMin(setup.startField.getTime().getMinutes());
        editor1.setGlobalMin(setup.startField.getTime().getMinutes());

    }
}
