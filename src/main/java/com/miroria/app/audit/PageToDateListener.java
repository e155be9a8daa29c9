/*
 * Passes a new end date from a page's date field to that page's date range; unlike the panel
 * listeners, it refreshes nothing.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class PageToDateListener
implements DateChangeListener {
    final AuditPage page;

    PageToDateListener(AuditPage page) {
        this.page = page;
    }

    @Override
    public void DateChanged(Date date) {
        this.page.dateRange.setTo(date);
    }
}
