package com.miroria.app.datascreen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * For drag to scroll.
 */
class DragScrollListener extends MouseMotionAdapter {
	
	/**
	 * Note: Implements MouseMotionListener
	 */
	
	/**
	 * outer DataScreenPanel instance
	 */
	final DataScreenPanel panel;

	/**
	 * Constructor.
	 * 
	 * @param screen the enclosing DataScreenPanel
	 */
	DragScrollListener (DataScreenPanel screen) {
		super ();
		panel = screen;
	}
		
	/**
	 * Drag and scroll the record up or down.
	 * 
	 * @param event the MouseEvent
	 */
	@Override
	public void mouseDragged (MouseEvent event) {
		if (event.isPopupTrigger ()) return;
		
		int dy = event.getY () - panel.column;
		panel.column = event.getY ();
		panel.frame.scrollBy (dy);
	}
}
