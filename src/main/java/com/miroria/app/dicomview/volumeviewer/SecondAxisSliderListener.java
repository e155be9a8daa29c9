/*
 * Turns the second-axis slider into an incremental rotation of the volume view, around Y for
 * orientations 1 and 2 and around Z for orientation 3, applying only the change since the stored
 * secondAngle; it does nothing without a view, while locked, or at orientation 0.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider Listener for various purposes
 *
 */
class SecondAxisSliderListener implements ChangeListener {

	final Viewer viewer;

	/**
	 * 
	 * @param viewer the Viewer
	 */
	SecondAxisSliderListener(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void stateChanged(ChangeEvent e){
		if (viewer.volumeView == null) return;
		if (viewer.rotationLocked) return;
		if (viewer.orientation == 0) return;
		int value = viewer.secondAxisSlider.getValue();
		// The slider's 0 to 360 range maps to -180 to 180, assuming those slider bounds; e.g.
		// value 90 gives -90, and from a stored -100 the view turns by 10.
		float fvalue = value - 180;
		if (viewer.orientation == 1) viewer.volumeView.rotY(fvalue - viewer.secondAngle);
		if (viewer.orientation == 2) viewer.volumeView.rotY(fvalue - viewer.secondAngle);
		if (viewer.orientation == 3) viewer.volumeView.rotZ(fvalue - viewer.secondAngle);
		viewer.secondAngle = fvalue;
		viewer.canvas.reset();
		viewer.showFrame();

	}
}
