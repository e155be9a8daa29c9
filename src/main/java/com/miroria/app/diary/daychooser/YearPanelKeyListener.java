/*
 * Steps the year up or down by one with the arrow keys. It first rewrites the year field, then
 * sends a copy of the start day with the new year to the action layer. Other keys change nothing.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

/**
 * Jeśli w oknie wybierania roku strzałki góra/dół
 * to zmiana jednego roku wzwyż/w dół
 *
 */
class YearPanelKeyListener extends KeyAdapter {
    final YearPanel yearPanel;

    YearPanelKeyListener(YearPanel hkp) {
        yearPanel = hkp;
    }

    public void keyPressed(KeyEvent event) {
        int key = event.getKeyCode();
        DayChooserDataLayer bc = yearPanel.dataLayer.getActionLayer();
        switch (key) {
            case KeyEvent.VK_UP: {
                // The base is the field text, not the layer's year, so a typed but uncommitted
                // value is used: field text 100 with Up becomes 101. Text that is not an integer
                // makes valueOf throw, and nothing changes.
                int year = Integer.valueOf(yearPanel.yearField.getText());
                year += 1;
                String nc = String.valueOf(year);
                yearPanel.yearField.setText(nc);
                Calendar a = (Calendar) yearPanel.dataLayer.getStartDay().clone();
                a.set(Calendar.YEAR, year);
                bc.setStartDay(a);
                break;
            }
            case KeyEvent.VK_DOWN: {
                // Down mirrors Up with the year decreased by one.
                int year = Integer.valueOf(yearPanel.yearField.getText());
                year -= 1;
                String nc = String.valueOf(year);
                    yearPanel.yearField.setText(nc);
                Calendar a = (Calendar) yearPanel.dataLayer.getStartDay().clone();
                a.set(Calendar.YEAR, year);
                bc.setStartDay(a);
                break;
            }


        }
    }
}
