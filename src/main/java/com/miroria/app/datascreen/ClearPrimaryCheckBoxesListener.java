/*
 * Clears the due-date dialog's inputs except the period box: every chart row is reset, the
 * due-date, ultrasound and weeks/days boxes are unticked, and the result is recomputed.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearPrimaryCheckBoxesListener
    implements ActionListener
{
    final DueDateDialog dialog;

    ClearPrimaryCheckBoxesListener (DueDateDialog p)
    {
        this.dialog = p;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
        for (final ChartInputPanel row : dialog.rows)
            row.reset();
        // The due-date and ultrasound boxes may not exist, so each is checked for null; the
        // weeks/days box is used unchecked.
        if (dialog.dueDateCheckBox != null)
            dialog.dueDateCheckBox.setSelected (false);
        if (dialog.ultrasoundCheckBox != null)
            dialog.ultrasoundCheckBox.setSelected (false);
        dialog.weeksDaysCheckBox.setSelected (false);
        dialog.updateResult();
    }
}
