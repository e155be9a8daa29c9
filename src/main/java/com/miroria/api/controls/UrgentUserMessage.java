/*
 * Runs a background loop that wakes every 500 ms and opens a message dialog once a message has
 * been accepted. go creates the shared instance if needed and starts it, and tell hands a message
 * to that instance. postMessage accepts the message only after the grace period since startDate
 * has passed. end sets the shared stopped flag that the loop checks.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.AGlobal;

import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * A background worker that shows an urgent message to the user in a dialog
 * once the message has been posted.
 */
public class UrgentUserMessage extends SwingWorker {
	private String message = ""; // NON-NLS
	boolean dialogShown = false;
	private static boolean stopped;
	GregorianCalendar startDate; 
	private static int graceSeconds = 7;
	private static UrgentUserMessage instance = null;

	private static final String title;   // NON-NLS

	// Decodes the dialog title with a repeating five-value XOR key.
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		title = new String(chars).intern();
	}

	/**
	 * Creates a new instance of an UrgentUserMessage.
	 */
	public UrgentUserMessage() {
		instance = this;
		message = ""; // NON-NLS
		startDate = new GregorianCalendar(1975, 12, 22); // NON-NLS
	}

	public static synchronized void go() {
		if (! BasicFreeDialog.bypassFlag) {
			if (instance == null) instance = new UrgentUserMessage();
			try {
				if (instance != null) instance.execute();
			} catch (Exception e) { }
		} else {
			try {
				instance.execute();
			} catch (Exception e) { }
		}
	}

	public static synchronized void tell(String message) {
		if (! BasicFreeDialog.bypassFlag) { if (instance == null) return; }
		instance.postMessage(message);
	}

	protected synchronized void postMessage(String message) {
		if (! dialogShown) {
			GregorianCalendar now = new GregorianCalendar();
			long nTime = now.getTimeInMillis() / 1000;
			long sTime = startDate.getTimeInMillis() / 1000;

			if (! BasicFreeDialog.bypassFlag) { 
				// Elapsed time is compared in whole seconds: at 7 seconds past startDate, 7 <= 7
				// and the message is dropped; at 8 seconds it is kept.
				if ((nTime - sTime) <= graceSeconds) { return; }
				this.message = message;
			}
			// Once this is set, later calls skip this whole block, so only the first accepted
			// message is stored; this class never clears the flag.
			dialogShown = true;
		}
	}

	/**
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	public Object doInBackground() {
		while (! stopped) {
			// Each pass that finds dialogShown set builds and shows a new dialog through
			// showDialog.
			if (! BasicFreeDialog.bypassFlag) { if (dialogShown) showDialog(); } else showDialog();
			try { Thread.sleep(500); } catch (InterruptedException ie) { if (BasicFreeDialog.bypassFlag) break; }
		}
		return null;
	}

	private void showDialog() {
		BasicDialog umd = new UserMessageDialog(this, AGlobal.getFrame(), title);
		umd.getMainPanel().add(new JLabel(message), 1, 1, 1.0);

		umd.pack();
		umd.setVisible(true);
	}

	public static synchronized void end() {
		// Because the flag is static, it stops the loop of any instance at that loop's next check
		// of its while condition.
		stopped = true;
	}
}
