/*
 * A Runnable that builds the summary on whichever thread runs it.
 */
package com.miroria.app.datascreen;

class SummaryBuildTask implements Runnable {
	final Summary summary;
	
	SummaryBuildTask(Summary summary) {
		this.summary = summary;
	}
	
	public void run() {
		summary.buildSummary();
	}
}
