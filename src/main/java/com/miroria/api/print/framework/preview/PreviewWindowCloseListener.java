package com.miroria.api.print.framework.preview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This WindowAdapter listens for window closing events and handles the 
 * request to close the preview window.
 */
class PreviewWindowCloseListener  extends WindowAdapter {
    final PFAbstractPreview preview;
    PreviewWindowCloseListener(PFAbstractPreview preview) {
        this.preview = preview;
    }

    /**
     * Fires on the user's close request; closePreview decides what actually happens.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        preview.closePreview();
    }
}
