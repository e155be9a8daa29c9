/*
 * Pushes the dialog's brightness slider value into its viewer on every slider change, so the image
 * follows the slider as it moves.
 */
package com.miroria.app.dicomview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BrightnessListener implements ChangeListener {

    final DCMViewDialog dialog;

    BrightnessListener(DCMViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.dialog.viewer.setBrightness(this.dialog.brightnessSlider.getValue());
    }
}
