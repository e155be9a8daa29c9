/*
 * Shows the patient list, then, unless MiroriaFrame.bypass is set, copies a selected id above zero
 * into the panel's count field and lets the episode delete wizard re-check its buttons.
 */
package com.miroria.app.mainframe;

import com.miroria.app.plist.PatientList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteEpisodePatientPickListener implements ActionListener {
   final DeleteEpisodeWizard wizard;
   final CountWizardPanel panel;

   DeleteEpisodePatientPickListener(CountWizardPanel panel, DeleteEpisodeWizard wizard) {
      this.panel = panel;
      this.wizard = wizard;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      PatientList plist = PatientList.getInstance(false);
      plist.setVisible(true);
      boolean bypass = MiroriaFrame.bypass;
      // With bypass set, neither the field nor the buttons change.
      if (!bypass) {
         if (plist.getSelectedPatientId() > 0) {
            this.panel.countField.setValue(plist.getSelectedPatientId());
         }

         this.wizard.enableButtons();
      }
   }
}
