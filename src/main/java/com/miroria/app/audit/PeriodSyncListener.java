package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

//------------------------------------------------------------------------------
// PeriodSyncListener
//------------------------------------------------------------------------------

class PeriodSyncListener extends ComponentAdapter {
  final AuditFrame frame;
  final PeriodPanel panel;

  PeriodSyncListener(PeriodPanel panel, AuditFrame frame) { super();
    this.panel = panel;
    this.frame = frame;
  }

  // copy the audit period into the date choosers when shown
  public void componentShown(ComponentEvent e) {
    this.panel.updating = true;
    this.panel.startChooser.setDate(this.frame.startDate);
    this.panel.endChooser.setDate(this.frame.endDate);
    this.panel.updating = false;
    this.panel.refresh();
  }
}
