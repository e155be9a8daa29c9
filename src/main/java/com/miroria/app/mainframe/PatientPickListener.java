/*
 * Action listener for the merge page's first pick button. It shows the patient list, copies a
 * selected id into the source id field, and asks the wizard to re-check its buttons.
 */
package com.miroria.app.mainframe;

import com.miroria.app.plist.PatientList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is a listener for the patient select dialog, first patient.
 */
class PatientPickListener implements ActionListener {
    PatientPickListener(MergePatientSelectPanel panel,
                        MergePatientWizard wizard) {
        this.panel = panel;
        this.wizard = wizard;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        PatientList patientList = PatientList.getInstance(false);
        patientList.setVisible(true);
        if (!MiroriaFrame.bypass) {
            // The selection is read as soon as setVisible returns. An id of 0 or less leaves the
            // field as it was, but the buttons are still re-checked.
            if (patientList.getSelectedPatientId() > 0)
                this.panel.firstIdField.setValue(patientList.getSelectedPatientId());
            this.panel.wizard.enableButtons();
        }
    }

    final MergePatientSelectPanel panel;
    final MergePatientWizard wizard;
}
