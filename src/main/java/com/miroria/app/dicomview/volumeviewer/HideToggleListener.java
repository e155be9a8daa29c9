/*
 * Copies the toggle button's selected state into the viewer's hideOverlay flag and redraws;
 * ImagePanel.paintComponent then stops after the images and scale, skipping measurements and the
 * angle, zoom and spacing text.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

class HideToggleListener implements ActionListener {

	final JToggleButton hide;

	final Viewer viewer;
	
	/**
	 * 
	 * @param viewer the Viewer
	 */
	HideToggleListener(Viewer viewer, JToggleButton hide){
		this.viewer = viewer;
		this.hide = hide;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		viewer.hideOverlay = hide.isSelected();
		viewer.showFrame();
	}
}
