package com.miroria.app.mainframe;

import javax.swing.JTextArea;

/**
 * Text area listing the hosts that hold a seat of the network licence,
 * one host a line.
 */
class HostListArea extends JTextArea
{
	final LicenseClient client;

	HostListArea(LicenseClient client)
	{
		this.client = client;
	}

	void addHost(String host)
	{
		if(getDocument().getLength() > 0)
		{
			append("\n");
		}
		append(host);
	}
}
