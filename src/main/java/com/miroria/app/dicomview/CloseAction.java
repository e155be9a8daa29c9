/*
 * Action with a caller-supplied name that closes the viewer dialog by calling release on the
 * dialog's viewer and then disposing the dialog window.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {

    final DCMViewDialog dialog;

    CloseAction(DCMViewDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.dialog.viewer.release();
        this.dialog.dispose();
    }
}
