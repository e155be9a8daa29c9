/*
 * Window listener that terminates the JVM with exit status 0 as soon as the frame's window starts
 * closing.
 */
package com.miroria.api.mdata.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

	class WindowExitListener extends WindowAdapter {

		WindowExitListener(USMachineReviewerFrame frame) {
			super();
			this.frame=frame;
		}

		@Override
		public void windowClosing(WindowEvent event) {
			System.exit(0);
		}

		final USMachineReviewerFrame frame;
	}
