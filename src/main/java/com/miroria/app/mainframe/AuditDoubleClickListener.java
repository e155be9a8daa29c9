package com.miroria.app.mainframe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The AuditDoubleClickListener class is used to handle double click events
 * from the audit file viewer.
 */
class AuditDoubleClickListener extends MouseAdapter {

    /**
     * The constructor.
     *
     * @param   auditDialog  the audit file dialog containing the file viewer
     */
    AuditDoubleClickListener(AuditDialog auditDialog) {
        dialog = auditDialog;
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on
     * a component.
     *
     * @param   mouseEvent   mouse event generated when the mouse button is clicked
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() == 2) {
            dialog.onOK();
        }
    }

    /**
     * The dialog variable contains the audit file viewer dialog.
     */
    final AuditDialog dialog;
}
