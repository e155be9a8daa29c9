package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Listener for the slider that sets the slice spacing
 *
 */
class ZoomSliderListener implements ChangeListener{

	final Viewer viewer;
	
	/**
	 * 
	 * @param viewer the Viewer
	 */
	ZoomSliderListener(Viewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public void stateChanged(ChangeEvent e){
		viewer.sliceSpacing = viewer.spacingSlider.getValue() * 0.1f;
		viewer.showFrame();
	}
}
