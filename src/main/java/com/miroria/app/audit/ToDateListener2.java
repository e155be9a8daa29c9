package com.miroria.app.audit;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class ToDateListener2 implements DateChangeListener {
	final AuditPanel owner;

	ToDateListener2(AuditPanel owner) {
		this.owner = owner;
	}

	@Override
	public void DateChanged(Date sd) {
		owner.dateRange.setTo(sd);
		owner.refreshTable();
	}
}
