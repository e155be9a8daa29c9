/*
 * Turns the third-axis slider into an incremental rotation of the volume view, around Z for
 * orientation 1, X for 2 and Y for 3, applying only the change since the stored thirdAngle; it
 * does nothing without a view, while locked, or at orientation 0.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ThirdAxisSliderListener implements ChangeListener {

	final Viewer viewer;

	/**
	 * 
	 * @param viewer the Viewer
	 */
	ThirdAxisSliderListener(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void stateChanged(ChangeEvent e){
		if (viewer.volumeView == null) return;
		if (viewer.rotationLocked) return;
		if (viewer.orientation == 0) return;
		int value = viewer.thirdAxisSlider.getValue();
		float fvalue = value - 180;
		if (viewer.orientation == 1) viewer.volumeView.rotZ(fvalue - viewer.thirdAngle);
		if (viewer.orientation == 2) viewer.volumeView.rotX(fvalue - viewer.thirdAngle);
		if (viewer.orientation == 3) viewer.volumeView.rotY(fvalue - viewer.thirdAngle);
		// Keeping the absolute angle makes the next event apply only the difference; e.g. 30 then
		// 45 turns the view by 15.
		viewer.thirdAngle = fvalue;
		viewer.canvas.reset();
		viewer.showFrame();
	}
}
