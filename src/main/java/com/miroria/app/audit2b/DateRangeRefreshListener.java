package com.miroria.app.audit2b;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

/**
 * Date listener that delegates directly to {@link ImageCanvas#refresh()}.
 */
class DateRangeRefreshListener implements DateChangeListener
{
	/** The chart panel whose refresh is invoked. */
	final ImageCanvas owner;

	/**
	 * Constructs the listener for the specified chart panel.
	 *
	 * @param analytechartpanel the parent chart panel
	 */
	DateRangeRefreshListener(ImageCanvas analytechartpanel)
	{
		owner = analytechartpanel;
	}

	/**
	 * Invoked when the date selector's value changes.
	 *
	 * @param date the new date value (unused)
	 */
	@Override
	public void DateChanged(Date date)
	{
		owner.refresh();
	}
}
