/*
 * Moves keyboard focus to the month panel whenever the day chooser frame is activated. When the
 * frame closes, it saves the frame's x and y location as decimal strings through AProperties,
 * under the two keys held in strings.
 */
package com.miroria.app.diary.daychooser;

import com.miroria.api.setup.AProperties;

import java.awt.Point;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FramePositionListener extends InternalFrameAdapter {
	final DayChooserFrame frame;

	FramePositionListener(DayChooserFrame f) {
		frame = f;
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		frame.monthPanel.requestFocus();
	}

	public void internalFrameClosing(InternalFrameEvent e) {
		Point p = frame.getLocation();
		AProperties.set(strings[0], "" + p.x);
		AProperties.set(strings[1], "" + p.y);
	}

	/**
	 * Index 0 is the x key and index 1 the y key.
	 */
	private static final String[] strings = new String[2];
	static {
		// the property keys are stored XOR-encoded
		String[] encoded = { "", "" };
		int[] key = { 99, 49, 41, 9, 3 };
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++)
				cs[i] ^= key[i % 5];
			strings[n] = new String(cs).intern();
		}
	}
}
