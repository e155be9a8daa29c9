/*
 * Holds one dated row (a count plus low and high float values) and the panel that created it.
 */
package com.miroria.app.audit;

import java.util.Date;

class AuditRow {
	Date date;
	int count;
	float lowValue, highValue;
	final FMFDataAudit owner;

	AuditRow(FMFDataAudit panel) {
		owner = panel;
	}
}
