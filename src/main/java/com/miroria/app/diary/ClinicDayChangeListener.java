package com.miroria.app.diary;

import com.miroria.app.diary.daychooser.DayChooseEvent;
import com.miroria.app.diary.daychooser.DayChooseListener;

/** Shows the day chosen in the day layer on a clinic page. */
class ClinicDayChangeListener implements DayChooseListener {
    final ClinicPage page;

    ClinicDayChangeListener(ClinicPage page) {
        this.page = page;
    }

    @Override
    public void DCLayerChanged(DayChooseEvent event) {
        page.setDate(page.dayLayer.getStartDay());
    }
}
