package com.miroria.app.audit2b;

/**
 * Statistics record used by {@link ImageCanvas}.
 */
class AnalyteStats
{
	double mean;
	double stdDev;
	int sampleSize;
	/** The chart panel that owns this stats record. */
	final ImageCanvas owner;

	/**
	 * Constructs a zero-initialised stats record for the specified owner.
	 *
	 * @param analytechartpanel the chart panel that owns these statistics
	 */
	AnalyteStats(ImageCanvas analytechartpanel)
	{
		owner = analytechartpanel;
	}
}
