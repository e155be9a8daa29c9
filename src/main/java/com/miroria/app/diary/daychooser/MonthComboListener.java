/*
 * Turns the month chosen in the frame's combo box into a new start day on the frame's data layer,
 * keeping the other date fields.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComboBox;

/**
 * Listener nadający reakcje List miesięcy. Po uaktualnieniu wybieranego miesiąca
 * uaktualnia warstwę danych.
 *
 *
 */
class MonthComboListener implements ActionListener {

    final DayChooserFrame frame;
    MonthComboListener(DayChooserFrame s) { frame=s;};

    public void actionPerformed (ActionEvent e){
        JComboBox b = (JComboBox) e.getSource();
    // Works on a clone, so the layer's stored day is replaced only through setStartDay. Combo
    // index 0 maps to Calendar.MONTH 0, the first month.
    Calendar a = (Calendar)frame.dataLayer.getStartDay().clone();
        a.set(Calendar.MONTH, b.getSelectedIndex());
    frame.dataLayer.setStartDay(a);
    }
}
