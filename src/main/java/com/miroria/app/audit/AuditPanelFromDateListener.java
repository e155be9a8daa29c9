/*
 * Listens for a new start date on an audit panel and reapplies it: it passes the date to the
 * panel's date range and then refreshes the panel's table.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class AuditPanelFromDateListener implements DateChangeListener {
	final AuditPanel owner;

	AuditPanelFromDateListener(AuditPanel owner) {
		this.owner = owner;
	}

	@Override
	public void DateChanged(Date sd) {
		// The range is updated before the table refresh, so the refresh can work from the new
		// start date.
		owner.dateRange.setFrom(sd);
		owner.refreshTable();
	}
}
