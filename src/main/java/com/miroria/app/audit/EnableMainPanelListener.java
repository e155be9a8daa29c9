/*
 * Re-enables the main panel's child components when the checkbox is ticked, acting as an action
 * listener bound to the adjuster and checkbox it was built with.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.ACheckBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableMainPanelListener implements ActionListener {
     EnableMainPanelListener(MoMAdjuster ma, ACheckBox ck) {
         this.ma = ma;
         this.ck = ck;
     }
     final MoMAdjuster ma;
     final ACheckBox ck;
     @Override
     public void actionPerformed(ActionEvent ev) {
         boolean controlFlag = AuditFrame.loaded;
         if (controlFlag || ck.isSelected()) {
             Component[] c = ma.getMainPanel().getComponents();
             // Runs only while AuditFrame.loaded is false; each component found disabled is
             // enabled, and enabled ones are left untouched.
             for (int i = 0, n = c.length; !controlFlag && i < n; i++) {
                 if (controlFlag || (!c[i].isEnabled()))
                     c[i].setEnabled(true);
             }
         }
     }
}
