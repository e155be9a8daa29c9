/*
 * Action listener that ends editing of a time cell. It reads the time from the editor's
 * DTimeField, stores its minutes in the editor's currentMinutes and fires editing stopped, all
 * only when DiaryFrame.state is 0.
 */
package com.miroria.app.diary;

import com.miroria.api.utils.ATime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeEditStopListener implements ActionListener
{
    final TimeCellEditor editor;

    TimeEditStopListener(TimeCellEditor timecelleditor)
    {
        this.editor = timecelleditor;
    }

    public void actionPerformed(ActionEvent ev)
    {
        ATime time = ((DTimeField)this.editor.getComponent()).getTime();

        if(DiaryFrame.state == 0) {
            // A null time leaves the previous currentMinutes in place, so editing still stops with
            // the old value.
            if(time != null) {
                this.editor.currentMinutes = time.getMinutes();
            }
            this.editor.fireEditingStopped();
        }
    }
}
