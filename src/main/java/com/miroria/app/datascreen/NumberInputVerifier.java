/*
 * Verifier for the weeks field that stores its number as the dialog's cycle length and accepts
 * only values from 1 to 43, recomputing the result when one is accepted.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class NumberInputVerifier
    extends InputVerifier
{
    final DueDateDialog dialog;

    NumberInputVerifier (DueDateDialog p)
    {
        this.dialog = p;
    }

    @Override
    public boolean verify (JComponent component)
    {
        // An unreadable entry is ignored, so cycleDays keeps its earlier value and that value is
        // checked instead; 28 passes, while 0 and 44 fail.
        try { dialog.cycleDays = dialog.weeksField.getNumberValue().intValue(); }
        catch (final Exception exception) {}
        if (dialog.cycleDays > 0)
            if (dialog.cycleDays < 44)
            {
                dialog.updateResult();
                return true;
            }
        return false;
    }
}
