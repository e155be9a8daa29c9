/*
 * Clicks the patient list's default button when Enter is pressed and that button is enabled.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.PatientListButton;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PatientListKeyAdapter extends KeyAdapter
{
    /**
     * Its defaultButton is read on every key press, so a replaced default button is picked up.
     */
    final PatientList list;
    
    PatientListKeyAdapter(final PatientList list) {
        super();
        this.list = list;
    }
    
    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        final int controlFlag = AbstractPatientList.controlFlag;
        int keyCode = keyEvent.getKeyCode();
        PatientListButton patientListButton;
        if (controlFlag == 0) {
            // 10 is the Enter key
            if (keyCode != 10) {
                return;
            }
            patientListButton = this.list.defaultButton;
            // keyCode is reused as an enabled flag: 1 means enabled and 0 means disabled, and the
            // check below tests it.
            keyCode = patientListButton.isEnabled() ? 1 : 0;
        }
        if (keyCode == 0) {
            return;
        }
        patientListButton = this.list.defaultButton;
        // doClick fires the button's action listeners as a user click would.
        patientListButton.doClick();
    }
}
