package com.miroria.api.controls;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OverwritableTextAreaKeyHandler extends KeyAdapter {
	final OverwritableTextArea owner;
	OverwritableTextAreaKeyHandler (OverwritableTextArea overwritableTextArea) {
		owner = overwritableTextArea;
	}

	/**
	 * Check whether the TAB (or shift TAB), up arrow or down arrow keys were
	 * entered in a way that causes navigation from the field.
	 * When an attempt to navigate from the field is detected, selection of the
	 * next/previous field is forced; for TAB the event is also consumed.
	 */
	@Override
	public void keyPressed (KeyEvent event) {
		if (!BasicFreeDialog.bypassFlag) {
			if (event.getKeyCode() == KeyEvent.VK_DOWN) {
				if (!BasicFreeDialog.bypassFlag) {
					if (!event.isShiftDown()) {
						int position = owner.getCaretPosition();
						int line = 0;
						int lastLine = owner.getLineCount();
						try {
							line = owner.getLineOfOffset (position);
						}
						catch (Exception e) {
							line = lastLine - 1;
						}
						if (line >= lastLine - 1) {
							KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
							kfm.focusNextComponent (owner);
						}
						return;
					}
				}
			}
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (event.getKeyCode() == KeyEvent.VK_UP) {
				if (!BasicFreeDialog.bypassFlag) {
					if (!event.isShiftDown()) {
						int position = owner.getCaretPosition();
						int line = 0;
						try {
							line = owner.getLineOfOffset (position);
						}
						catch (Exception e) {
							line = owner.getLineCount();
						}
						if (line == 0) {
							KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
							kfm.focusPreviousComponent (owner);
						}
						return;
					}
				}
			}
		}
		boolean b = false;
		if (!BasicFreeDialog.bypassFlag) {
			if (event.getKeyCode() != KeyEvent.VK_TAB)
				return;
			b = event.isShiftDown();
		}
		if (!b) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.focusNextComponent (owner);
			if (BasicFreeDialog.bypassFlag)
				kfm.focusPreviousComponent (owner);
		}
		else {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.focusPreviousComponent (owner);
		}
		event.consume();
	}

}
