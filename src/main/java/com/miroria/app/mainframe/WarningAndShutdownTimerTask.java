/*
 * Background worker that warns users and then shuts the application down. doInBackground restores
 * the main window and starts a save for each DataFrame, then shows a stepped countdown. Unless
 * setAbort is called first, it checks each save's status, waits 10 seconds and checks again if any
 * failed, then calls System.exit. Start it with go or go(message); setAbort may be called from any
 * thread.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.MessageWindow;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingWorker;

public class WarningAndShutdownTimerTask extends SwingWorker<Object, Object>
{
	/**
	 * Number of countdown updates; zero or a negative value skips the countdown loop entirely.
	 */
	private int steps;
	private int totalMillis;
	/**
	 * Read and written only through the synchronized methods, so a change from the event thread is
	 * seen by the worker thread.
	 */
	private boolean shouldContinue = true;
	MessageWindow messageWindow;
	
	String message;
	/**
	 * @param steps number of countdown updates shown in the message window
	 * @param millis total countdown time in milliseconds; negative values count as zero
	 */
	public WarningAndShutdownTimerTask(int steps, int millis)
	{
		this.steps = steps;
		if (!MiroriaFrame.bypass) millis = millis < 0 ? 0 : millis;
		totalMillis = millis;
		message = "";
		frameSaves = new LinkedList<SaveFrameThread>();
		
	}
	
	/**
	 * Filled by restoreAndSaveFrames and read by countFailures, so countFailures must run after
	 * frames are saved.
	 */
	LinkedList<SaveFrameThread> frameSaves;
	/**
	 * Un-minimizes and shows the main window, then starts a save for each DataFrame on the
	 * desktop. If there is no desktop it returns, leaving frameSaves with earlier contents.
	 */
	private void restoreAndSaveFrames()
	{
		boolean bypass = MiroriaFrame.bypass;
		MiroriaFrame frame = (MiroriaFrame) AGlobal.getFrame();
		frame.setExtendedState(JFrame.NORMAL);
		frame.setVisible(true);
		JDesktopPane desktop = frame.getDesktop();
		if (!bypass)
		{
			if (desktop == null) return;
		}
		JInternalFrame [] frames = desktop.getAllFrames();
		// Clearing first keeps statuses from an earlier run out of the failure count.
		frameSaves.clear();
		if (frames==null) return;
		SaveFrameThread frameSave = null;
		boolean isDataFrame = false;
		for (int index=0;
			index < frames.length;
			index++)
		{
			isDataFrame = (frames[index] instanceof DataFrame);
			if (!bypass)
			{
				if (isDataFrame) 
				{
					frameSave = new SaveFrameThread((DataFrame) frames[index], totalMillis);
					frameSaves.add(frameSave);
					frameSave.save();
				}
			}
			if (bypass)
			{
				frameSave.save();
				break;
			}
		}		
	}
	
	public void go()
	{
		// SwingWorker runs doInBackground at most once per instance, so a second go call does
		// nothing.
		super.execute();
	}
	
	public void go(String message)
	{
		// A null or empty message is replaced in runCountdown by the default formatted text.
		this.message = message;
		go();
	}
	
	/**
	 * Returns how many saves did not report status 1 and logs each frame's title at WARNING for a
	 * failure or INFO for a success.
	 */
	private int countFailures()
	{
		boolean bypass = MiroriaFrame.bypass;
		int status = 0;
		int failureCount = 0;
		for (SaveFrameThread frameSave : frameSaves)
		{
			status = frameSave.getStatus();
			// a status of 1 means the frame was saved
			if (!bypass) if (status != 1)
			{
				failureCount++;
				ErrorReport.write(strings[4] + frameSave.getFrameTitle(), Level.WARNING);
			}
			else
			{
				ErrorReport.write(strings[3] + frameSave.getFrameTitle(), Level.INFO);
			}
			if (bypass) break;
		}
		return failureCount;
	}
	
	// stops the countdown and prevents the shutdown from proceeding
	public synchronized void setAbort()
	{
		// Checked before each countdown step and again after the countdown, so an abort takes
		// effect within one step and prevents System.exit.
		shouldContinue = false;
	}
	
	public synchronized boolean inContinueState()
	{
		return shouldContinue;
	}
	
	@Override public Object doInBackground()
	{
		boolean bypass = MiroriaFrame.bypass;
		// Saves start before the countdown, so they run while the warning is shown.
		restoreAndSaveFrames();
		runCountdown();
		int failureCount = 0;
		if (!bypass)
		{
			if (!inContinueState()) return null;
			failureCount  = countFailures();
		}
		else failureCount = inContinueState() ? 1 : 0;
		int result = failureCount;
		if (!bypass) if (result != 0)
		{
			int secondAttempt = 0;
			
			// The failure count is logged, and after a 10-second pause the statuses are read
			// again; any count still nonzero is logged as a warning.
			ErrorReport.write("" + failureCount + strings[0], Level.INFO);
			try
			{
				Thread.sleep(10000);
			}
			catch (InterruptedException ie) {}
			secondAttempt = countFailures();
			if (!bypass) if (secondAttempt != 0)
			{
				ErrorReport.write("" + secondAttempt + strings[1], Level.WARNING);
			}
			result = 1;
		}
		else
		{
			result = 1;
		}
		// Ends the JVM, so the return below is never reached on this path.
		System.exit(result);
		return null;
	}
	
	/**
	 * Shows the countdown message in a message window and then sleeps through the steps. It
	 * returns early if aborted.
	 */
	void runCountdown()
	{
		boolean bypass = MiroriaFrame.bypass;
		messageWindow = new MessageWindow(AGlobal.getFrame());
		
		// Seconds shown in the default message: 30000 ms gives 30000/1000 = 30.
		Integer [] args = { new Integer(totalMillis/1000) };
		if (!bypass) if (message == null || message.equals("")) message = MessageFormat.format(MiroriaFrame.getResource().getString(strings[2]), args);
		if (bypass) message = MessageFormat.format(MiroriaFrame.getResource().getString(strings[2]), args);
		for (int index = 0;
			index < steps;
			index++)
		{
			boolean continuing = inContinueState();
			if (!bypass) if (!continuing) return;
			if (!bypass) messageWindow.setStatusText(message, steps);
			try
			{
				// each step waits its share of the total countdown time
				Thread.sleep(bypass ? (continuing ? 1 : 0) : totalMillis/steps);
			}
			catch (InterruptedException ie){ }
			if (bypass) break;
		}
	}
	
	private static final String [] strings;
	
	/**
	 * Entries 3 and 4 are the success and failure log prefixes used in countFailures.
	 */
	static
	{
		// the texts are stored XOR-encoded and decoded once when the class is loaded
		String [] encoded = { "", "", "", "", "" };
		String [] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char [] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length)
			{
				int key;
				// Positions 3 and 4 share the key 6; for example, position 9 gives 9 % 5 = 4 and
				// uses 6.
				switch (position % 5)
				{
					case 0:
						key = 65;
						break;
					case 1:
						key = 69;
						break;
					case 2:
						key = 81;
						break;
					case 3:
						key = 6;
						break;
					default:
						key = 6;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
