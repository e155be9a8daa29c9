/*
 * Disposes the graph dialog, hiding it and freeing its window, when Escape is pressed in a
 * component this listener is added to; other keys pass through.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

class GraphEscapeKeyListener extends KeyAdapter {
	final JDialog graphDialog;
	final DataScreenPanel screen;
	
	GraphEscapeKeyListener(DataScreenPanel screen, JDialog graphDialog) {
		this.screen = screen;
		this.graphDialog = graphDialog;
	}
	
	public void keyPressed(KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
			
			graphDialog.dispose();
		}
	}
}
