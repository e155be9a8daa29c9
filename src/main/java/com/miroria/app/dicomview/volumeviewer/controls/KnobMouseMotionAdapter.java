/*
 * Turns mouse drags into knob values, using the start state that KnobMouseAdapter recorded on
 * press.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class KnobMouseMotionAdapter extends MouseMotionAdapter {

	final Knob knob;

	KnobMouseMotionAdapter(final Knob knob) {
		this.knob = knob;
	}

	@Override
	public void mouseMoved(final MouseEvent event) {
		// dont need;
	}

	@Override
	public void mouseDragged(final MouseEvent event) {
		// In horizontal mode the value is relative to the press: dragging 20 pixels right and 30
		// down adds 0.01 * 50 = 0.5.
		if (knob.dragType == 1) {
			final int dragOffset = event.getX() + event.getY();
			knob.setValue(knob.pressValue + (knob.dragSensitivity * (float)(dragOffset - knob.pressOffset)));
		}
		if (knob.dragType == 2) {
			final double imageAngle = Math.atan2(knob.center - event.getX(), knob.center - event.getY());
			// IEEEremainder wraps the change into -π..π, so crossing the atan2 seam does not make
			// the value jump.
			final double deltaAngle = Math.IEEEremainder(knob.pressAngle - imageAngle, 2 * Math.PI);
			knob.setValue((float)(knob.getValue() + deltaAngle / 4.712249755859375));
			// Storing the new angle makes each drag event apply only its own increment.
			knob.pressAngle = imageAngle;
		}
	}

}
