/*
 * Lets focus leave the time field only when the field's Validate(true) call returns true.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidateInputVerifier extends InputVerifier
{
    final TimeField timeField;

    ValidateInputVerifier (TimeField timeField)
    {
        this.timeField = timeField;
    }
    @Override
    public boolean verify (JComponent component)
    { return timeField.Validate (true); }
}
