/*
 * Handles presses and clicks on a Knob, recording drag start state and stepping the value on
 * clicks.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KnobMouseAdapter extends MouseAdapter {

	final Knob knob;

	KnobMouseAdapter(final Knob knob) {
		this.knob = knob;
	}

	@Override
	public void mousePressed(final MouseEvent event) { // Grab focus and record starting position.
		// The x+y sum and the current value are the baseline for horizontal drags; the angle from
		// center is the baseline for rotational drags.
		knob.pressOffset = event.getX() + event.getY();
		knob.pressValue = knob.value;
		final int dx = knob.center - event.getX();
		final int dy = knob.center - event.getY();
		knob.pressAngle = Math.atan2(dx, dy);
		knob.requestFocus();
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		// An extent of -290 from the 235 start tests whether the click lies in the dial's pie
		// area; the second extent covers the part already swept by the pointer.
		knob.arc.setAngleExtent(-290.0D);
		if (knob.arc.contains(event.getX(), event.getY())) {
			knob.arc.setAngleExtent(57.29747F * (knob.angle - 3.926875F) - 10.0F);
			if (knob.arc.contains(event.getX(), event.getY())) {
				knob.decrease();
			} else {
				knob.increase();
			}
		}
	}
}
