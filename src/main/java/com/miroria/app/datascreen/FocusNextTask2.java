/*
 * Runnable that, when run, moves keyboard focus to the component after the stored choice field in
 * the focus manager's traversal order.
 */
package com.miroria.app.datascreen;

import java.awt.KeyboardFocusManager;

class FocusNextTask2 implements Runnable {
    final ChoiceField field;

    FocusNextTask2(ChoiceField field) {
        this.field = field;
    }

    @Override
    public void run() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(field);
    }
}
