/*
 * Closes the audit frame when its rateSubPanel button fires, and does nothing while
 * AuditFrame.halted is set. A PropertyVetoException from setClosed is caught and ignored.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.AButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

class CloseListener implements ActionListener {
    
    final AuditFrame frame;
    
    CloseListener(AuditFrame aFrame){frame = aFrame;}
    
    public void actionPerformed(ActionEvent actionEvent) {

        Object btn = actionEvent.getSource();

        AButton
            acceptButton = frame.rateSubPanel,
            cancelButton = frame.ratePanelMain;

        if(!AuditFrame.halted)
        {
            if (btn==acceptButton)
                try {
                    frame.setClosed(true);
                } catch (PropertyVetoException e) {
                }

            return;
        }

    }
    
}
