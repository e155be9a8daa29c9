/*
 * Moves the frame's shared calendar back seven days in place and passes it to the day layer as the
 * new start day. Calendar.add handles month and year boundaries.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Move view back one week.
 */
class PreviousWeekAction implements ActionListener {
    final DiaryFrame diaryFrame;

    PreviousWeekAction(DiaryFrame diaryFrame) {
        this.diaryFrame = diaryFrame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        diaryFrame.calendar.add(Calendar.DATE, -7);
        diaryFrame.dayLayer.setStartDay(diaryFrame.calendar);
    }
}
