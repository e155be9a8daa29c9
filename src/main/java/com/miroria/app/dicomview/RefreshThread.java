/*
 * Reloads the browser's images only when a broker exists and reports a change for the current
 * patient id.
 */
package com.miroria.app.dicomview;

class RefreshThread extends Thread
{
	final RefreshActionListener listener;

	RefreshThread(RefreshActionListener listener)
	{
		this.listener = listener;
	}

	public void run()
	{
		Broker broker = listener.imageBrowser.broker;
		if (broker == null)
			return;
		if (broker.hasChanged(listener.imageBrowser.patientId))
			listener.imageBrowser.reloadImages(true);
	}
}
