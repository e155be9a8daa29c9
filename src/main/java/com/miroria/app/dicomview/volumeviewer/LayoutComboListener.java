/*
 * Maps combo index 0, 1 and 2 to layout modes 2, 3 and 8, then rebuilds the canvas cells before
 * updating the controls and redrawing, so new images land in slots of the new size; any other
 * index keeps the previous mode but still relays out.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * layoutCombo Mode Listener
 *
 */
class LayoutComboListener implements ItemListener{

	final Viewer viewer;
	
	/**
	 * 
	 * @param viewer the Viewer
	 */
	LayoutComboListener(Viewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(viewer.layoutCombo.getSelectedIndex()==0) viewer.layoutMode = 2;
		else if(viewer.layoutCombo.getSelectedIndex()==1) viewer.layoutMode = 3;
		else if(viewer.layoutCombo.getSelectedIndex()==2) viewer.layoutMode = 8;
		viewer.canvas.setDisplayMode();
		viewer.updateControls();
		viewer.showFrame();		
	}
}
