package com.miroria.app.diary;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/** Lets the focus leave a time field only with a valid time in it. */
class TimeFieldVerifier extends InputVerifier {
    final DTimeField field;

    TimeFieldVerifier(DTimeField field) {
        this.field = field;
    }

    @Override
    public boolean verify(JComponent input) {
        return field.validateAndApply() || (field.allowNull && field.getText().trim().length() == 0);
    }
}
