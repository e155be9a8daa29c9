package com.miroria.app.interfaces.labtable;

import com.miroria.api.controls.NumericTextField;

import javax.swing.DefaultCellEditor;

/**
 * Cell editor that uses a numeric text field.
 */
class NumericCellEditor extends DefaultCellEditor {
    NumericCellEditor(Setup s) {
        super(new NumericTextField(6, s.numericFormat));
    }

}
