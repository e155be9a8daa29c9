/*
 * Repaints the knob whenever it gains or loses focus, so Knob.paint redraws its face in the focus
 * colour or in white.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class KnobFocusListener implements FocusListener {

	final Knob knob;

	KnobFocusListener(final Knob knob) {
		this.knob = knob;
	}

	@Override
	public void focusGained(final FocusEvent event) {
		knob.repaint();
	}

	@Override
	public void focusLost(final FocusEvent event) {
		knob.repaint();
	}

}
