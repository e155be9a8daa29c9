/*
 * Lets the user pick a patient and loads that patient's entries with no date limits: the shared
 * PatientList is centered over the archive frame's parent, shown, then queried, and a negative id
 * means nothing was picked.
 */
package com.miroria.app.archive;

import com.miroria.app.plist.PatientList;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PatientPickerListener implements ActionListener {
    final ArchiveFrame frame;

    PatientPickerListener(ArchiveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        PatientList patientList = PatientList.getInstance();
        Rectangle parentBounds = frame.getParent().getBounds();
        Rectangle localBounds = patientList.getBounds();
        // Centering example: parent at x 100 with width 1000 and a list width of 400 gives x = 100
        // + (1000 - 400) / 2 = 400.
        localBounds.x = parentBounds.x + (parentBounds.width - localBounds.width) / 2;
        localBounds.y = parentBounds.y + (parentBounds.height - localBounds.height) / 2;
        patientList.setBounds(localBounds);
        patientList.setVisible(true);
        int selectedIndex = patientList.getSelectedPatientId();
        
        if (selectedIndex < 0)
            return;
        
        frame.loadEntries(patientList.getSelectedPatientId(), null, null);
    }
}
