/*
 * Listens for a new end date on an audit panel and reapplies it: it passes the date to the panel's
 * date range and then refreshes the panel's table.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class AuditPanelToDateListener implements DateChangeListener {
	final AuditPanel owner;

	AuditPanelToDateListener(AuditPanel owner) {
		this.owner = owner;
	}

	@Override
	public void DateChanged(Date sd) {
		// The range is updated before the table refresh, so the refresh can work from the new end
		// date.
		owner.dateRange.setTo(sd);
		owner.refreshTable();
	}
}
