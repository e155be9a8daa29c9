/*
 * Turns arrow keys into knob steps: left calls decrease and right calls increase, each by the
 * knob's step of 0.01, with setValue clamping to 0..1.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KnobKeyListener implements KeyListener {

	final Knob knob;

	KnobKeyListener(final Knob knob) {
		this.knob = knob;
	}

	/**
	 * Both keyTyped and keyReleased do nothing; only presses move the knob.
	 */
	@Override
	public void keyTyped(final KeyEvent keyEvent) {
		// dont need
	}

	@Override
	public void keyReleased(final KeyEvent keyEvent) {
		// dont need
	}

	@Override
	public void keyPressed(final KeyEvent keyEvent) {
		switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				knob.decrease();
				break;
			case KeyEvent.VK_RIGHT:
				knob.increase();
				break;
			default: break;
		}
	}

}
