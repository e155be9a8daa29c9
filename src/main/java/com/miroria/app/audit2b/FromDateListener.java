/*
 * Forwards each changed date to the page's frame through setFrom.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class FromDateListener implements DateChangeListener {
    final
    AuditPage page;
    FromDateListener(AuditPage aPage){page=aPage;}
    
    public void DateChanged(Date newDate) {
        page.frame.setFrom(newDate);
    }
}
