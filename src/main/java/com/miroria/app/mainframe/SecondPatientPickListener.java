/*
 * Shows the patient list and, unless MiroriaFrame.bypass is set, copies a selected id above zero
 * into the merge panel's second id field, then refreshes the buttons of the panel's wizard.
 */
package com.miroria.app.mainframe;

import com.miroria.app.plist.PatientList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Show the patient list.
 */
class SecondPatientPickListener implements ActionListener {
  final MergePatientSelectPanel panel;
  final MergePatientWizard wizard;

  SecondPatientPickListener( MergePatientSelectPanel panel,
      MergePatientWizard wizard ) {
    this.panel = panel;
    this.wizard = wizard;
  }

  public void actionPerformed( ActionEvent e ) {
    boolean dbg = MiroriaFrame.bypass;

    PatientList patientList = PatientList.getInstance( false );
    patientList.setVisible( true );
    if( !dbg ) {
      // Ids of zero or less leave the field unchanged.
      if( patientList.getSelectedPatientId( ) > 0 ) {
        panel.secondIdField.setValue( patientList.getSelectedPatientId( ) );
      }

      panel.wizard.enableButtons( );
    }
  }
}

// end of file
