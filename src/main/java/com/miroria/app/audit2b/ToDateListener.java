package com.miroria.app.audit2b;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

/**
 * Listener that passes a changed "to" date to the audit frame's period
 * and repaints the panel.
 */
class ToDateListener implements DateChangeListener
{
	/** The panel containing this date selector. */
	final AuditOverviewPanel owner;

	/**
	 * Constructs the listener for the specified panel.
	 *
	 * @param auditoverviewpanel the parent panel
	 */
	ToDateListener(AuditOverviewPanel auditoverviewpanel)
	{
		owner = auditoverviewpanel;
	}

	/**
	 * Invoked when the "to" date changes.
	 *
	 * <p>Sets the audit frame's period "to" date and repaints the panel.</p>
	 *
	 * @param date the new "to" date value
	 */
	@Override
	public void DateChanged(Date date)
	{
		owner.frame.periodEnd = date != null ? date : owner.frame.toDate;
		owner.repaint();
	}
}
