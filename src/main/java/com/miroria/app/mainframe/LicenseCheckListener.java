/*
 * Makes the license client process its pending messages each time the action fires, for example
 * from a timer or a button.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseCheckListener
			implements ActionListener
	{
	final LicenseClient client;

	LicenseCheckListener(LicenseClient client)
		{
		this.client = client;
		}

	@Override
	public void actionPerformed(ActionEvent ae)
		{
		client.processMessages();
		}
	}
