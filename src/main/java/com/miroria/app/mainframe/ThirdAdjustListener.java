/*
 * Routes button clicks in the license dialog: the OK button calls cancel, the Cancel button calls
 * hideDialog, and events from any other source are ignored.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdAdjustListener implements ActionListener
{
   final LicenseDialog dialog;

   ThirdAdjustListener( LicenseDialog dialog ) { this.dialog = dialog; }

   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      if( source == dialog.okButton )
         dialog.cancel();
      else if( source == dialog.cancelButton )
         dialog.hideDialog();
   }
}
