package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Copies the audit period into the operator table's date fields when the tab is shown, and refreshes it. */
class DateRangeShownListener extends ComponentAdapter
{
    final AuditPanel panel;
    final AuditFrame frame;

    DateRangeShownListener(AuditPanel panel, AuditFrame frame)
    {
        this.panel = panel;
        this.frame = frame;
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        panel.busy = true;
        panel.fromDate.setDate(frame.fromDate);
        panel.toDate.setDate(frame.toDate);
        panel.busy = false;
        panel.refreshTable();
    }
}
