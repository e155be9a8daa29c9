/*
 * Pushes the dialog's contrast slider value into its viewer on every slider change, so the image
 * follows the slider as it moves.
 */
package com.miroria.app.dicomview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ContrastListener implements ChangeListener {

    final DCMViewDialog dialog;

    ContrastListener(DCMViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.dialog.viewer.setContrast(this.dialog.contrastSlider.getValue());
    }
}
