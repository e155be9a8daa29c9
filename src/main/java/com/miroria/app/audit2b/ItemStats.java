package com.miroria.app.audit2b;

/**
 * Per-item statistics record used by {@link ImageCanvas}.
 */
class ItemStats
{
	int index;
	double rate;
	double limit;
	/** The chart panel that owns this stats record. */
	final ImageCanvas owner;

	/**
	 * Constructs a zero-initialised stats record for the specified owner.
	 *
	 * @param analytechartpanel the chart panel that owns these statistics
	 */
	ItemStats(ImageCanvas analytechartpanel)
	{
		owner = analytechartpanel;
	}
}
