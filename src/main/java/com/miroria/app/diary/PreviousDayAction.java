/*
 * Moves the frame's shared calendar back one day in place and passes it to the day layer as the
 * new start day. Calendar.add handles month and year boundaries.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Move view back one day.
 */
class PreviousDayAction implements ActionListener {
    final DiaryFrame diaryFrame;

    PreviousDayAction(DiaryFrame diaryFrame) {
        this.diaryFrame = diaryFrame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        diaryFrame.calendar.add(Calendar.DATE, -1);
        diaryFrame.dayLayer.setStartDay(diaryFrame.calendar);
    }
}
