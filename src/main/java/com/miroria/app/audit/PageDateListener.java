/*
 * Each time the page is shown, copies the frame's current from and to dates into the page's date
 * controls, so they show the range the frame filters by.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PageDateListener extends ComponentAdapter {
    private final AuditFrame frame;
    private final AuditPage page;

    PageDateListener(AuditPage page, AuditFrame frame) {
        this.page = page;
        this.frame = frame;
    }

    @Override
    public void componentShown(ComponentEvent event) {
        page.fromDate.setDate(frame.fromDate);
        page.toDate.setDate(frame.toDate);
    }
}
