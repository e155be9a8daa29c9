package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ACheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** In the H7E settings, a search by hospital number needs no date of birth: ticking the one clears and disables the other. */
class ConfigToggleListener implements ActionListener
{
    final HL7Interface owner;
    final ACheckBox hospNo;
    final ACheckBox calendar;

    ConfigToggleListener(HL7Interface owner, ACheckBox hospNo, ACheckBox calendar)
    {
        this.owner = owner;
        this.hospNo = hospNo;
        this.calendar = calendar;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (hospNo.isSelected())
        {
            calendar.setSelected(false);
        }
        calendar.setEnabled(!hospNo.isSelected());
    }
}
