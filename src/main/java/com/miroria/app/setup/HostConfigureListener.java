/*
 * Lets the global host system edit the machine panel's settings in place when the action fires. A
 * deep copy of the settings is taken first, and the panel gets that copy back when the host
 * reports failure.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.HostSystem;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.PropertiesEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the host system configure the machine settings. */
class HostConfigureListener implements ActionListener {
  final MachinePanel machinePanel;

  HostConfigureListener( MachinePanel machinePanel ) {
    this.machinePanel = machinePanel;
  }

  public void actionPerformed( ActionEvent event ) {
    HostSystem hostSystem = AGlobal.getHostSystem();
    int miss = SetupDialog.initCount;
    if( miss == 0 ) {
      if( hostSystem == null ) {
        return;
      }
    }
    if( hostSystem.canConfigure() ) {
      // configure receives the live settings object, so the snapshot must exist before the call
      // for the rollback to restore the earlier state.
      PropertiesEx copy = machinePanel.settings.deepCopy();
      boolean result = hostSystem.configure( machinePanel.settings );
      if( !result ) {
        machinePanel.settings = copy;
      }
    }
  }
}
