package com.miroria.app.datascreen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

/**
 * Listener that changes the date based on the week-based combo box.
 */

class WeekOffsetListener implements ItemListener
  {
    final DiaryDateDialog owner;

    WeekOffsetListener (DiaryDateDialog owner)
    {
        this.owner = owner;
    }

  /**
   * This method is envoked when the combo box selection changes.
   */

  public void itemStateChanged (ItemEvent e)
    {
    int days;
    Calendar date;

    days = (Integer.parseInt ((String) owner.weekCombo.getSelectedItem()) - 40) * 7;

    date = Calendar.getInstance ();
    date.setTime (owner.date);
    date.add (Calendar.DATE, days);

    owner.dateField.setDate (date.getTime());
    }
  }
