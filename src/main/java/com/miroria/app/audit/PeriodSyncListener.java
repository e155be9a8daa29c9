/*
 * When a ReportPanel is shown, copies the frame's audit period into its start and end date
 * choosers and then refreshes the view once.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

//------------------------------------------------------------------------------
// PeriodSyncListener
//------------------------------------------------------------------------------

class PeriodSyncListener extends ComponentAdapter {
  final AuditFrame frame;
  final ReportPanel panel;

  PeriodSyncListener(ReportPanel panel, AuditFrame frame) { super();
    this.panel = panel;
    this.frame = frame;
  }

  // copy the audit period into the date choosers when shown
  public void componentShown(ComponentEvent e) {
    // refreshing is true only while the two dates are set and is cleared before refreshView runs.
    this.panel.refreshing = true;
    this.panel.startDate.setDate(this.frame.fromDate);
    this.panel.endDate.setDate(this.frame.toDate);
    this.panel.refreshing = false;
    this.panel.refreshView();
  }
}
