/*
 * Action listener for the appointment dialog's disabling toggle. While the toggle is selected, it
 * disables primaryControl and secondaryControl and returns. Otherwise it leaves the decision about
 * which controls are enabled to the dialog's updateControls().
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleControlsListener implements ActionListener
{
    final AppointmentDialog dialog;

    ToggleControlsListener(AppointmentDialog appointmentdialog)
    {
        this.dialog = appointmentdialog;
    }

    public void actionPerformed(ActionEvent ev)
    {
        if(DiaryFrame.state == 0)
        {
            if(this.dialog.disablingToggle.isSelected())
            {
                this.dialog.primaryControl.setEnabled(false);
                this.dialog.secondaryControl.setEnabled(false);
                if(DiaryFrame.state == 0)
                    return;
            }
        }
        this.dialog.updateControls();
    }
}
