package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClinicPageStopListener implements ActionListener
{
    final ClinicPage this$0;

    ClinicPageStopListener(ClinicPage page)
    {
        this.this$0 = page;
    }

    public void actionPerformed(ActionEvent ev)
    {
        if(ClinicPage.dayLock.lock()) {
            ClinicPage.retryTimer.stop();
        }
    }
}
