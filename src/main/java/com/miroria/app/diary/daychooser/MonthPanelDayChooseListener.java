/*
 * Rebuilds the month panel's days when the data layer reports an event of type 0. Other types are
 * ignored.
 */
package com.miroria.app.diary.daychooser;

/**
 * Listener nadający pewne zachowania miesiący
 *
 *
 */
class MonthPanelDayChooseListener implements DayChooseListener{

    final MonthPanel monthPanel;
    
    MonthPanelDayChooseListener(MonthPanel hcp) {
        monthPanel = hcp;
    }

    public void DCLayerChanged(DayChooseEvent dce) {
        int dcet = dce.getType();
        
        // Type 0 is also the type FrameDayChooseListener reacts to when it resyncs its month
        // combo.
        switch (dcet) {
            case 0: {
                monthPanel.updateDays();
                break;
            }
        }
    }
}
