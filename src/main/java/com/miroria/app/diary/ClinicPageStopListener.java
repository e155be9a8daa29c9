/*
 * Action listener that stops ClinicPage's shared static retry timer, but only when the static day
 * lock's lock() call returns true.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClinicPageStopListener implements ActionListener
{
    final ClinicPage page;

    ClinicPageStopListener(ClinicPage page)
    {
        this.page = page;
    }

    public void actionPerformed(ActionEvent ev)
    {
        if(ClinicPage.dayLock.lock()) {
            ClinicPage.retryTimer.stop();
        }
    }
}
