package com.miroria.api.print.framework.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for changes in the lines check box for display or hiding the
 * horizontal and vertical lines grid.
 */
class LinesToggleListener implements ActionListener {

    final EditToolBar editToolBar;

    LinesToggleListener(EditToolBar editToolBar) {
        this.editToolBar = editToolBar;
    }

    /**
     * One check box turns the grid on and shows both line-count sliders, so they are hidden while
     * the grid is off.
     */
    public void actionPerformed(ActionEvent e) {
        editToolBar.previewPane.setGridEnabled(editToolBar.toggleCheckBox.isSelected());
        editToolBar.zoomSlider.setVisible(editToolBar.toggleCheckBox.isSelected());
        editToolBar.scaleSlider.setVisible(editToolBar.toggleCheckBox.isSelected());
    }
}
