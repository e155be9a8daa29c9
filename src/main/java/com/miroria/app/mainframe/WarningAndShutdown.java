/*
 * Runs one shutdown warning at a time. The first go call starts a thread that hands the message to
 * a WarningAndShutdownTimerTask with the configured length in milliseconds, then prints a fixed
 * line to standard error. The static instance and the invoked flag are guarded by the class lock.
 * invoked blocks a second start until resetWarningAndShutdown clears both, since a Thread can be
 * started only once.
 */
package com.miroria.app.mainframe;

/**
 * WarningAndShutdown : Thread that starts a {@link WarningAndShutdownTimerTask}
 * with a message once a shutdown warning is requested.
 */
public class WarningAndShutdown extends Thread {


	private String message = "";
	private int warningLength;
	/**
	 * Lengths are given in seconds; the default of 25 becomes 25000 ms.
	 */
	private static int millisPerUnit = 1000; // thousand millisec are in 1 sec

	private static WarningAndShutdown instance = null;
	private static boolean invoked = false;
	private WarningAndShutdownTimerTask timerTask = null;

	private static final String stderrLine;


	static {
		char[] chars = "".toCharArray();
		int i = 0;
		// XOR with a five-value rotating key
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 40;
				break;
			default:
				key = 98;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		stderrLine = new String(chars).intern();
	}


	public WarningAndShutdown(int aWarningAndShutdownTimerLength) {
		warningLength = aWarningAndShutdownTimerLength * millisPerUnit;
		// Each new object replaces the shared instance.
		instance = this;
	}


	public static synchronized void go(String speakMessage) {
		boolean bypass = MiroriaFrame.bypass;
		if (!bypass) {
			if (instance == null) {
				instance = new WarningAndShutdown(25);
			}
		}

		if (instance != null) {
			if (!bypass) {
				if (invoked) {
					return;
				}
				instance.setMessage(speakMessage);
				invoked = true;
			}

			instance.start();
		}
	}


	public static synchronized boolean isInvoked() {
		return invoked;
	}

	public static synchronized void resetWarningAndShutdown() {
		instance = null;
		invoked = false;
	}


	public static synchronized void setAbort() {
		boolean bypass = MiroriaFrame.bypass;
		if (instance != null && invoked) {
			// timerTask is set only inside run, so an abort succeeds only once the thread has
			// created its task.
			boolean safeToAbort = instance.timerTask != null;

			if (safeToAbort || bypass) {
				instance.timerTask.setAbort();
				resetWarningAndShutdown();
			}
		}
	}

	protected synchronized void setWarningLength(int aWarningAndShutdownTimerLength) {
		// run reads warningLength once, so a change only affects a warning that has not started
		// yet.
		warningLength = aWarningAndShutdownTimerLength * millisPerUnit;
	}

	public static synchronized void setShutdownWarningLength(int aWarningAndShutdownTimerLength) {
		boolean bypass = MiroriaFrame.bypass;
		if (!bypass) {
			if (instance == null) {
				instance = new WarningAndShutdown(25);
			}
		}

		if (!bypass) {
			if (instance == null) {
				return;
			}
		}

		instance.setWarningLength(aWarningAndShutdownTimerLength);
	}


	@Override
	public void run() {
		timerTask = new WarningAndShutdownTimerTask(100, warningLength);
		timerTask.go(message);

		System.err.println(stderrLine);
	}


	public synchronized void setMessage(String speakMessage) {
		message = speakMessage;
	}
}
