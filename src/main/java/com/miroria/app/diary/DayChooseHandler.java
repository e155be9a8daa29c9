package com.miroria.app.diary;

import com.miroria.app.diary.daychooser.DayChooseEvent;
import com.miroria.app.diary.daychooser.DayChooseListener;

/** Keeps the diary's date and date label on the day chosen in the day layer. */
class DayChooseHandler implements DayChooseListener {
    final DiaryFrame frame;

    DayChooseHandler(DiaryFrame frame) {
        this.frame = frame;
    }

    @Override
    public void DCLayerChanged(DayChooseEvent event) {
        frame.calendar.setTime(frame.dayLayer.getStartDay().getTime());
        frame.dateLabel.setText(frame.dateFormat.format(frame.calendar.getTime()));
    }
}
