/*
 * Reads the year typed into the year panel's field on Enter or when the field loses focus. It then
 * sends a copy of the start day with that year to the action layer.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;

/**
 * Listener działający na Teksfield gdzie uzytkownik
 * może sobie wybrać dowolną datę. Uaktualnia datę
 * w warstwie danych
 *
 */
class YearFieldListener implements ActionListener, FocusListener{
    final YearPanel yearPanel;
    YearFieldListener (YearPanel l) {yearPanel = l; }
    public void actionPerformed (ActionEvent ae) {
        YAFUpdate();
    }

    public void focusGained (FocusEvent fe) {}
    public void focusLost (FocusEvent fe) {
        YAFUpdate();
    }

    public void YAFUpdate() {
        // Text that is not an integer, such as an empty field, makes valueOf throw before anything
        // is set, so the date stays as it was.
        int next = Integer.valueOf(yearPanel.yearField.getText());
        DayChooserDataLayer bc = yearPanel.dataLayer.getActionLayer();
        Calendar a = (Calendar)yearPanel.dataLayer.getStartDay().clone();
        // Only the year changes; month and day come from the layer's current start day.
        a.set(Calendar.YEAR, next);
        bc.setStartDay(a);

    }
}
