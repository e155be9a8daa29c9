/*
 * Refreshes images for the patient id read at click time. While offline, a refused broker stops
 * it; any other result marks the browser online.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener
{
	final ImageBrowser imageBrowser;

	RefreshActionListener(ImageBrowser imageBrowser)
	{
		this.imageBrowser = imageBrowser;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageBrowser.patientId = imageBrowser.readPatientId(false);
		if (imageBrowser.offline)
		{
			if (imageBrowser.broker.testAvailability() == Broker.Connection.REFUSED)
				return;
			imageBrowser.offline = false;
		}
		Thread thread = new RefreshThread(this);
		// Priority 1 is Thread.MIN_PRIORITY.
		thread.setPriority(1);
		thread.start();
	}
}
