/*
 * Text field of the given column count that the user cannot edit, shown with a white background.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.controls.ATextField;

import java.awt.Color;

class ReadOnlyTextField extends ATextField {
    ReadOnlyTextField(int n) {
        super(n);
        setEditable(false);
        setBackground(Color.white);
    }
}
