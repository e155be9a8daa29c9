/*
 * Swing action labelled with the constructor's text that, when fired, asks the preview it was
 * built with to close itself.
 */
package com.miroria.api.print.framework.preview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the print preview main dialogue.
 */
class CloseAction extends AbstractAction {

    /**
     * Preview whose closePreview runs on every action event.
     */
    final PFAbstractPreview preview;

    CloseAction(PFAbstractPreview preview, String c) {
        super(c);
        this.preview = preview;

    }

    static private final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        preview.closePreview();
    }
}
