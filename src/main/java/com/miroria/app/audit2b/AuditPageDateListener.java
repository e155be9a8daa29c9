/*
 * Forwards each date picked in a date control to the owning AuditPage by passing it to its frame's
 * setTo method.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class AuditPageDateListener implements DateChangeListener
{
    final AuditPage page;

    AuditPageDateListener(final AuditPage page) {
        this.page = page;
    }

    @Override
    public void DateChanged(final Date date) {
        this.page.frame.setTo(date);
    }
}
