package com.miroria.api.print.framework.preview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for vertical lines slider changes in the lines check box bar.
 */
class VerticalLinesListener implements ChangeListener {
    final EditToolBar editToolBar;

    VerticalLinesListener(EditToolBar editToolBar) {
        this.editToolBar = editToolBar;
    }

    public void stateChanged(ChangeEvent e) {
        // scaleSlider supplies the vertical line count used for grid snapping.
        editToolBar.previewPane.setVerticalLines(editToolBar.scaleSlider.getValue());
    }
}
