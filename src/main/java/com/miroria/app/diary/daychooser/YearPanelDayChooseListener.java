package com.miroria.app.diary.daychooser;

import java.util.Calendar;

/**
 * Jeśli w warstwie danych zmieniła się data, to uaktualnia okienko
 * w YearPanelu
 *
 */
class YearPanelDayChooseListener implements DayChooseListener{

    final YearPanel yearPanel;

    YearPanelDayChooseListener (YearPanel hcp) { yearPanel=hcp; }

    public void DCLayerChanged(DayChooseEvent dce){
                int aly = yearPanel.dataLayer.getStartDay().get(Calendar.YEAR);
                yearPanel.yearField.setText(String.valueOf(aly));
        }
}
