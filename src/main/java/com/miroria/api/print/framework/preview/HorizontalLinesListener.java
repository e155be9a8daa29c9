package com.miroria.api.print.framework.preview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for horizontal lines slider changes in the lines check box bar.
 */
class HorizontalLinesListener implements ChangeListener {

    final EditToolBar editToolBar;

    HorizontalLinesListener(EditToolBar editToolBar) {
        this.editToolBar = editToolBar;
    }

    public void stateChanged(ChangeEvent e) {
        // zoomSlider supplies the horizontal line count used for grid snapping.
        editToolBar.previewPane.setHorizontalLines(editToolBar.zoomSlider.getValue());
    }
}
