package com.miroria.app.audit2b;

/**
 * Per-item statistics record used by {@link AnalyteChartPanel}.
 */
class ItemStats
{
	int index;
	double rate;
	double limit;
	/** The chart panel that owns this stats record. */
	final AnalyteChartPanel owner;

	/**
	 * Constructs a zero-initialised stats record for the specified owner.
	 *
	 * @param analytechartpanel the chart panel that owns these statistics
	 */
	ItemStats(AnalyteChartPanel analytechartpanel)
	{
		owner = analytechartpanel;
	}
}
