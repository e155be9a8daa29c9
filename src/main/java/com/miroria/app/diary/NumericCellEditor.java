/*
 * Cell editor for numeric table columns that returns the edited text as an Integer, or null with a
 * warning sound when it cannot be parsed.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.Messages;
import com.miroria.api.controls.NumericTextField;

import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/*
 * Table cell editor for numeric fields.
 */

class NumericCellEditor extends DefaultCellEditor {

    final DiarySetup setup;

    NumericCellEditor(DiarySetup setup, JTextField textField) {
        super(textField);
        this.setup = setup;
    }

    @Override
    public Object getCellEditorValue() {
        // The text field given to the constructor must be a NumericTextField, or this cast fails.
        NumericTextField textField = (NumericTextField) getComponent();
        Integer value = null;

        try {
            value = textField.getNumberValue().intValue();
        } catch (ParseException ex) {
            Messages.sound(1);
        }

        return value;
    }

}
