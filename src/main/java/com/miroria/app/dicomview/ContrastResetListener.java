/*
 * Moves the contrast slider back to the dialog's default value; JSlider notifies its change
 * listeners only when this actually changes the value.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContrastResetListener implements ActionListener {

    final DCMViewDialog dialog;

    ContrastResetListener(DCMViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.dialog.contrastSlider.setValue(this.dialog.defaultContrast);
    }
}
