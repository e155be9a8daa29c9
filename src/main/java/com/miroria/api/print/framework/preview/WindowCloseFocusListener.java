package com.miroria.api.print.framework.preview;

import com.miroria.api.utils.AGlobal;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This WindowAdapter gives the main frame the focus again when the preview
 * window has closed.
 */
class WindowCloseFocusListener extends WindowAdapter {
    final PFAbstractPreview preview;

    WindowCloseFocusListener(PFAbstractPreview preview) {
        this.preview = preview;
    }

    /**
     * Runs only after the window has been disposed, not on the close request.
     */
    @Override
    public void windowClosed(WindowEvent e) {
        AGlobal.getFrame().requestFocus();
    }
}
