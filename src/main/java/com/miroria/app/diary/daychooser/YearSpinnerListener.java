/*
 * Uses a scroll bar kept at value 100 as a year spinner. A value below 100 adds a year and a value
 * above 100 subtracts one. The bar is then reset, and the new year is written to the field and to
 * the layer's start day.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Calendar;

import javax.swing.JScrollBar;

/**
 * Jeśli w spinnerze wybierania roku kliknięto strzałkę góra/dół
 * to zmiana jednego roku wzwyż/w dół
 *
 */
class YearSpinnerListener implements AdjustmentListener {
    final YearPanel yearPanel;

    YearSpinnerListener(YearPanel hkp) {
        yearPanel = hkp;
    }

    public void adjustmentValueChanged (AdjustmentEvent ae) {
        int year = Integer.valueOf(yearPanel.yearField.getText());
        JScrollBar sb = (JScrollBar) ae.getAdjustable();
        int value = sb.getValue();
        // 100 is the rest position, so this also skips any event raised by the reset to 100
        // further down. For example, 99 gives year plus one and 101 gives year minus one.
        if (value==100) return;
        if (value<100)  {
            year++;
        }
        if (value>100)  {
            year--;
        }

        sb.setValue(100);
        String nc = String.valueOf(year);

        yearPanel.yearField.setText(nc);
        DayChooserDataLayer bc = yearPanel.dataLayer.getActionLayer();
        Calendar a = (Calendar)yearPanel.dataLayer.getStartDay().clone();
        a.set(Calendar.YEAR, year);
        // Sets the start day on the data layer itself, not on its action layer as the field and
        // key listeners do.
        yearPanel.dataLayer.setStartDay(a);

    }
}
