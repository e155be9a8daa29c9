package com.miroria.app.workstats;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;

/**
 * Fills the day box of the settings dialog for the chosen frequency: the days of the week,
 * of the month or of the year, numbered from 1 as ExternalAudit.shouldRun compares them.
 */
class ModeListener implements ItemListener
{
    final ExternalAudit audit;

    ModeListener(ExternalAudit audit)
    {
        this.audit = audit;
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        int index = audit.dayBox.getSelectedIndex();
        audit.dayBox.removeAllItems();
        int mode = audit.frequencyBox.getSelectedIndex();
        if (mode == 0)
        {
            String[] names = new DateFormatSymbols().getWeekdays();
            for (int i = 1; i < names.length; i++)
                audit.dayBox.addItem(names[i]);
        }
        else
        {
            int days = mode == 1 ? 31 : 366;
            for (int i = 1; i <= days; i++)
                audit.dayBox.addItem(String.valueOf(i));
        }
        if (index >= 0 && index < audit.dayBox.getItemCount())
            audit.dayBox.setSelectedIndex(index);
    }
}
