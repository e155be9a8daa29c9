package com.miroria.app.diary;

import com.miroria.api.utils.ATime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeEditStopListener implements ActionListener
{
    final TimeCellEditor this$0;

    TimeEditStopListener(TimeCellEditor timecelleditor)
    {
        this.this$0 = timecelleditor;
    }

    public void actionPerformed(ActionEvent ev)
    {
        ATime time = ((DTimeField)this.this$0.getComponent()).getTime();

        if(DiaryFrame.state == 0) {
            if(time != null) {
                this.this$0.currentMinutes = time.getMinutes();
            }
            this.this$0.fireEditingStopped();
        }
    }
}
