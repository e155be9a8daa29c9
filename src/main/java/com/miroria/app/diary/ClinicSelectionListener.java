/*
 * Recomputes the free-slot dialog's datePending flag whenever the clinic combo box changes, then
 * lets the dialog refresh its OK button.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClinicSelectionListener implements ActionListener {

    final FreeSlotDialog dialog;

    ClinicSelectionListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        Object o = dialog.clinicBox.getSelectedItem();

        Clinic clinic = (o instanceof Clinic ? (Clinic) o : null);
        // The short-circuit means dialog.clinic is read only when a clinic is selected.
        // Re-selecting the current clinic gives false, and another clinic gives true. No selection
        // gives true unless allClinics is set.
        if (clinic == null || dialog.clinic.getId() == clinic.getId()) {
            if (!dialog.allClinics && clinic == null)
                dialog.datePending = true;
            else
                dialog.datePending = false;
        } else
            dialog.datePending = true;

        dialog.updateOkButton();
    }

}
