package com.miroria.api.mdata.philips.envisor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FlushTimerListener Class.
 * Timer listener that finishes the current read run when the timer fires.
 */
// --------------------------------------------------------------------------
// ..........................................................................
class FlushTimerListener implements ActionListener
{
	//	A reference to the server.
	final SerialPortReader reader;

	/**
	 * Create the instance.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	FlushTimerListener(SerialPortReader server)
	{	reader = server;	}

	/**
	 * Timeout method.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		reader.finish();
	}
}
