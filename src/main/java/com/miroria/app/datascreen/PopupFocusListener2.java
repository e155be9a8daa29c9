package com.miroria.app.datascreen;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupFocusListener2 implements PopupMenuListener {
	final ButtonPanel2 owner;
	/**
	 * Constructor for popup protector.
	 * 
	 * @param owner button panel which owns menu.
	 */
	PopupFocusListener2(ButtonPanel2 owner) {
		this.owner = owner;
	}

	/**
	 * Not interesting.
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Returns focus to button panel.
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.requestFocus();
	}

	/**
	 * Ignore cancellation.
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
