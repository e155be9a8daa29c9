package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Listener for the slider that sets the slice spacing
 *
 */
class SpacingSliderListener implements ChangeListener{

	final Viewer viewer;
	
	/**
	 * 
	 * @param viewer the Viewer
	 */
	SpacingSliderListener(Viewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public void stateChanged(ChangeEvent e){
		viewer.sliceSpacing = viewer.spacingSlider.getValue() * 0.1f;
		viewer.showFrame();
	}
}
