package com.miroria.app.diary.daychooser;

import java.util.Calendar;

/**
 * Listener nadający zachowania całej panelce.
 * Po zmianie dnia w warstwie danych uaktualnia wybrany miesiąc.
 *
 */
class FrameDayChooseListener implements DayChooseListener{

    final DayChooserFrame frame;
    FrameDayChooseListener (DayChooserFrame t) { frame = t; }
    public void DCLayerChanged(DayChooseEvent dce) {
        int dcet = dce.getType();

        switch (dcet) {
            case 0: {
                int day = frame.dataLayer.getStartDay().get(Calendar.MONTH);
                frame.monthCombo.setSelectedIndex(day);               
                break;
            }
        }
    }    
}
