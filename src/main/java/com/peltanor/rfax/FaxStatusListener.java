package com.peltanor.rfax;

public interface FaxStatusListener {

	/**
	 * Informs the progress of the job currently being sent or received.
	 * 
	 * @param pageNum
	 *            the current page number.
	 * @param percentage
	 *            the progress of the current page.
	 */
	public void faxProgress(int pageNum, int percentage);

}
