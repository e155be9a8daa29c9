/*
 * Holds a license client and a message so that the message can be shown later via run, for example
 * on another thread.
 */
package com.miroria.app.mainframe;

class LicenseMessageRunnable
			implements Runnable
	{
	final LicenseClient client;
	final String message;

	LicenseMessageRunnable(LicenseClient client, String message)
		{
		this.client = client;
		this.message = message;
		}
		
	@Override
	public void run()
		{
		client.showLicenseMessage(message);
		}
	}
