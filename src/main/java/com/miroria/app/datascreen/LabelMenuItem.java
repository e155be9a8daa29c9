package com.miroria.app.datascreen;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.event.MenuKeyEvent;

/**
	* This class defines a JMenuItem that carries additional text.
	*/
class LabelMenuItem extends JMenuItem {
	final ButtonPanel2 panel;

	// The additional information contained in this menu item.
	protected String text;

	// Encoded separator placed between existing and inserted text.
	private static final String SEPARATOR = decode("");

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 127; break;
				case 1: key = 24; break;
				case 2: key = 72; break;
				case 3: key = 88; break;
				default: key = 84; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	LabelMenuItem(ButtonPanel2 panel, String label, String text) {
		super(label);
		this.panel = panel;
		this.text = text;
		if (label.length() > 0) setMnemonic(label.charAt(0));
	}

	// *************************************************************************
	// This method processes a key event that occurred within a menu.
	// This method checks for a tab character to insert the text.
	// @param ev The event that triggered this method.
	// *************************************************************************
	@Override
	public void processMenuKeyEvent(MenuKeyEvent ev) {
		// If the key was not tab, return.
		if (ev.getKeyCode() != KeyEvent.VK_TAB) return;
		// If the event was not a key pressed, return.
		if (ev.getID() != KeyEvent.KEY_PRESSED) return;
		// Get the selected menu elements.
		MenuElement[] elements =
			ev.getMenuSelectionManager().getSelectedPath();
		// Verify that there are elements.
		if (elements.length <= 0) {
			return;
		}
		// If the currently selected element is this, insert text.
		if (elements[elements.length - 1] == this) {
			// Get the text currently in the text area.
			String text = panel.textArea.getText();
			// If there isn't any string, don't add the separator.
			if (text.length() > 0) {
				text += SEPARATOR;
			}
			// Insert the new text into the text area.
			panel.textArea.setText(text + toString());
		}
	}

	// *************************************************************************
	// Responsible for returning the additional string information contained in
	// this class, or the label if there is none.
	// *************************************************************************
	@Override
	public String toString() {
		if (text == null) return getText();
		else return text;
	}
}
