package com.miroria.app.datascreen;

import com.miroria.app.print.ReportPrinter;
import com.miroria.app.print.ReportPrinterListener;

/**
 * Listen for the end of printing the Summary pane.
 */
class SummaryPrinterListener implements ReportPrinterListener {
	
	/**
	 * outer class
	 */
	final DataFrame frame;
	
	/**
	 * Instance constructor.
	 * 
	 * @param outer the DataFrame
	 */
	SummaryPrinterListener (DataFrame outer) {
		frame = outer;
	}
	
	/**
	 * Remove this listener and reset the summary state. 
	 */
	@Override
	public void event (ReportPrinter p, EventType type) {
		if (p != null) p.removeReportPrinterListener (this);
		boolean isActive = frame.isSummaryActive ();
		if (isActive) frame.setSummary ();
	}
}
