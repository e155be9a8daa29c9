/*
 * Wraps an Action. It runs the wrapped action and then puts keyboard focus back on the Reporter's
 * view.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
* @exclude
*/
class FocusedActionListener implements ActionListener {
    final Reporter outer;

    Action action;

    FocusedActionListener(Reporter d, Action wrapped) {
        this.outer = d;
        action = wrapped;
    }

    public void actionPerformed(ActionEvent e) {
        action.actionPerformed(e);
        outer.view.grabFocus();
    }
}
