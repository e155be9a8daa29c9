/*
 * Commits the edit when the time field loses focus. It copies the field's time, if there is one,
 * into the editor's currentMinutes and calls fireEditingStopped. Clicking away therefore ends the
 * edit instead of leaving the cell open.
 */
package com.miroria.app.diary;

import com.miroria.api.utils.ATime;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TimeCellFocusListener extends FocusAdapter {

    final TimeCellEditor cell;

    TimeCellFocusListener(TimeCellEditor _cell) {
        super();
        cell = _cell;
    }

    @Override
    public void focusLost(FocusEvent fe) {
        ATime t = cell.timeField.getTime();
        if (t != null)
            cell.currentMinutes = t.getMinutes();

        cell.fireEditingStopped();
    }
}
