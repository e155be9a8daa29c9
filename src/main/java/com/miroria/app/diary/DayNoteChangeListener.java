package com.miroria.app.diary;

import com.miroria.app.diary.daychooser.DayChooseEvent;
import com.miroria.app.diary.daychooser.DayChooseListener;

import java.sql.Date;

/** Loads the day note of the day chosen in the day layer. */
class DayNoteChangeListener implements DayChooseListener {
    final DayNotePanel panel;

    DayNoteChangeListener(DayNotePanel panel) {
        this.panel = panel;
    }

    @Override
    public void DCLayerChanged(DayChooseEvent event) {
        panel.date = new Date(panel.dataLayer.getStartDay().getTime().getTime());
        panel.refreshNote();
        panel.repaint();
    }
}
