/*
 * Clears the due-date dialog's inputs except the ultrasound box: every chart row is reset, the
 * period, due-date and weeks/days boxes are unticked, and the result is recomputed.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSecondaryCheckBoxesListener
    implements ActionListener
{
    final DueDateDialog dialog;
    
    ClearSecondaryCheckBoxesListener (DueDateDialog p)
    {
        this.dialog = p;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
        for (final ChartInputPanel row : dialog.rows)
            row.reset();
        // The period and due-date boxes may not exist, so each is checked for null; the weeks/days
        // box is used unchecked.
        if (dialog.periodCheckBox != null)
            dialog.periodCheckBox.setSelected (false);
        if (dialog.dueDateCheckBox != null)
            dialog.dueDateCheckBox.setSelected (false);
        dialog.weeksDaysCheckBox.setSelected (false);
        dialog.updateResult();
    }
}
