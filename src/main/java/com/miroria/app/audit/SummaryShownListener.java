/*
 * When the summary panel is shown, asks the owning frame to build its summary, with the
 * application marked busy for the duration of that call.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.AGlobal;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SummaryShownListener extends ComponentAdapter {
    final AuditHtmlPanel panel;

    SummaryShownListener(AuditHtmlPanel panel) {
        this.panel = panel;
    }

    public void componentShown(ComponentEvent e) {
        AGlobal.setBusy(true);
        panel.frame.getSummary();
        AGlobal.setBusy(false);
    }
}
