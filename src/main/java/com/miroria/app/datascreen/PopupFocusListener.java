/*
 * A popup menu listener that returns keyboard focus to the owner of the list popup action whenever
 * the popup is about to hide. The show and cancel callbacks do nothing.
 */
package com.miroria.app.datascreen;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupFocusListener implements PopupMenuListener {
	final ListPopupActionListener action;
	
	PopupFocusListener(ListPopupActionListener action) {
		this.action = action;
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		action.owner.requestFocus();
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
