/*
 * Handles a day button's action. The action command carries the day number, which becomes the day
 * of month on a copy of the start day. That copy goes to the action layer, and the selection and
 * focus move to the matching button.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Listener rozliczający miesiąc z warstwą danych
 *
 */
class MonthPanelActionListener implements ActionListener {
    final MonthPanel monthPanel;
    
    MonthPanelActionListener(MonthPanel hcp) {
        monthPanel = hcp;
    }

    public void actionPerformed (ActionEvent e) {
        // With no data layer the action does nothing. The command must be a plain integer, or
        // parseInt throws.
        if (monthPanel.dataLayer != null) {
            //Zdobywa dzień
            int dpom = Integer.parseInt(e.getActionCommand());
        
            // Warstwa akcji, w której ustawiamy nową datę
            DayChooserDataLayer ady = monthPanel.dataLayer.getActionLayer();

            // Only the day of month changes. For example, command "5" sets day 5 of the shown
            // month and selectedIndex 4, because buttons are indexed from zero.
            Calendar a = (Calendar)monthPanel.dataLayer.getStartDay().clone();
            a.set(Calendar.DAY_OF_MONTH, dpom);

            // Uaktualnia informacje
            ady.setStartDay(a);

            // Uaktualnia pozycje
            monthPanel.selectedIndex = dpom-1;

            monthPanel.dayButtons[monthPanel.selectedIndex].requestFocus();
        }
    }
}
