package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleControlsListener implements ActionListener
{
    final AppointmentDialog this$0;

    ToggleControlsListener(AppointmentDialog appointmentdialog)
    {
        this.this$0 = appointmentdialog;
    }

    public void actionPerformed(ActionEvent ev)
    {
        if(DiaryFrame.state == 0)
        {
            if(this.this$0.disablingToggle.isSelected())
            {
                this.this$0.primaryControl.setEnabled(false);
                this.this$0.secondaryControl.setEnabled(false);
                if(DiaryFrame.state == 0)
                    return;
            }
        }
        this.this$0.updateControls();
    }
}
