package com.miroria.api.print.framework.preview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This listener intercepts the close of the rich text paragraph editor window
 * and hands it to the dialog's own close handling.
 */
class SessionWindowCloseListener extends WindowAdapter {

    final HtmlPreviewDialog dialog;

    SessionWindowCloseListener(HtmlPreviewDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Fires on the close request, which is left to the dialog's own close handling.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        dialog.doClose();
    }
}
