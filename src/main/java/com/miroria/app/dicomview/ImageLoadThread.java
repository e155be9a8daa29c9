/*
 * Adds each given file to the browser for one patient on a background thread, advancing a progress
 * window, then hides it and refreshes the view. With no patient dates yet, one date for the
 * current patient id at the present time is set first.
 */
package com.miroria.app.dicomview;

import java.io.File;
import java.util.Calendar;

class ImageLoadThread extends Thread
{
	final File files[];
	final ImageBrowser.ProgressWindow window;
	final String pid;
	final ImageBrowser imageBrowser;

	ImageLoadThread(ImageBrowser imageBrowser, File files[], ImageBrowser.ProgressWindow window, String pid)
	{
		this.imageBrowser = imageBrowser;
		this.files = files;
		this.window = window;
		this.pid = pid;
	}

	public void run()
	{
		for (int i = 0; i < files.length; i++)
		{
			// Status is 1-based: for three files it shows 1, 2, 3.
			window.setStatus(i + 1);
			File file = files[i];
			imageBrowser.addImageFile(file, pid);
		}
		if (window != null)
		{
			window.setVisible(false);
			window.dispose();
		}
		if (imageBrowser.patientDates != null && imageBrowser.patientDates.length != 0)
			imageBrowser.refreshView();
		else
		{
			imageBrowser.patientDates = new PatientDate[]
			{
				new PatientDate(imageBrowser.patientId, Calendar.getInstance().getTime())
			};
			imageBrowser.refreshView();
		}
	}
}
