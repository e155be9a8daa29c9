package com.miroria.api.print.framework.preview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener which makes the page panel passed in via the
 * {@link #PageFocusAdapter(PFAbstractPreview.GeneralPagePanel, PFAbstractPreview)} constructor
 * request the focus when a mouse button is pressed, so that the panel receives keyboard events.
 */
class PageFocusAdapter extends MouseAdapter {

    /**
     * The preview which owns this <code>PageFocusAdapter</code> object.
     */
    final PFAbstractPreview preview;

    /**
     * The page panel that this <code>PageFocusAdapter</code> object was created for.
     */
    final PFAbstractPreview.GeneralPagePanel panel;

    /**
     * Default constructor.
     * @param panel the page panel which the <code>PageFocusAdapter</code> is being added to.
     * @param preview the preview which owns <code>panel</code>.
     */
    PageFocusAdapter(PFAbstractPreview.GeneralPagePanel panel, PFAbstractPreview preview) {
        this.panel = panel;
        this.preview = preview;
    }

    /**
     * Requests the focus for the page panel when a mouse button is pressed on it.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        panel.requestFocus();

    }

}
