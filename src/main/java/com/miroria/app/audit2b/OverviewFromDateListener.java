package com.miroria.app.audit2b;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

/**
 * Listener that passes a changed "from" date to the audit frame's period
 * and repaints the panel.
 */
class OverviewFromDateListener implements DateChangeListener
{
	/** The panel containing this date selector. */
	final AuditOverviewPanel owner;

	/**
	 * Constructs the listener for the specified panel.
	 *
	 * @param auditoverviewpanel the parent panel
	 */
	OverviewFromDateListener(AuditOverviewPanel auditoverviewpanel)
	{
		owner = auditoverviewpanel;
	}

	/**
	 * Invoked when the "from" date changes.
	 *
	 * <p>Sets the audit frame's period "from" date and repaints the panel.</p>
	 *
	 * @param date the new "from" date value
	 */
	@Override
	public void DateChanged(Date date)
	{
		owner.frame.periodStart = date != null ? date : owner.frame.fromDate;
		owner.repaint();
	}
}
