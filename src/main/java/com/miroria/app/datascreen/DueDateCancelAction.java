/*
 * Lets an action bound anywhere cancel the due date dialog by clicking its cancel button, so that
 * button's own listeners run as on a real click.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that clicks the dialog's cancel button
 */

class DueDateCancelAction extends AbstractAction {
    final DueDateDialog dialog;

    DueDateCancelAction(DueDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dialog.cancelButton.doClick();
    }
}
