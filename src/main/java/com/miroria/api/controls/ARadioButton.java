/*
 * Creates radio buttons through constructors that all funnel into the three-argument one. That
 * constructor turns off border painting, left-aligns the content and installs down/up arrow key
 * bindings. The action-map names come from a static initializer that runs a position-keyed XOR
 * decode once at class load.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ARadioButton extends JRadioButton {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys used in the action and input maps
	 */
	private static final String[] ACTION_KEYS;

	public ARadioButton() {
		// Casting the nulls picks the String, Icon, boolean overload without ambiguity.
		this((String) null, (Icon) null, false);
	}

	public ARadioButton(Icon icon) {
		this((String) null, icon, false);
	}

	public ARadioButton(Action action) {
		// setAction runs after the defaults and key bindings are in place, so the Action's
		// properties are applied on top of them.
		this();
		setAction(action);
	}

	public ARadioButton(Icon icon, boolean selected) {
		this((String) null, icon, selected);
	}

	public ARadioButton(String s) {
		this(s, (Icon) null, false);
	}

	public ARadioButton(String s, boolean selected) {
		this(s, (Icon) null, selected);
	}

	public ARadioButton(String s, Icon icon) {
		this(s, icon, false);
	}

	public ARadioButton(String s, Icon icon, boolean selected) {
		super(s, icon, selected);
		this.setBorderPainted(false);
		this.setHorizontalAlignment(SwingConstants.LEFT);
		setupKeyBindings();
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialised.
	 */
	protected void setupKeyBindings() {
		setDoubleBuffered(false);
		// Bind the down and up arrow keys
		RadioButtonFocusNextAction nextAction = new RadioButtonFocusNextAction(this, ACTION_KEYS[0]);
		// Unlike in the text fields, index 0 names the down-arrow action here and index 1 the
		// up-arrow one.
		getActionMap().put(ACTION_KEYS[0], nextAction);
		RadioButtonFocusPreviousAction previousAction = new RadioButtonFocusPreviousAction(this, ACTION_KEYS[1]);
		getActionMap().put(ACTION_KEYS[1], previousAction);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), ACTION_KEYS[0]);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), ACTION_KEYS[1]);
		Lang.setOrientation(this);
	}

	/**
	 * Reverses the XOR encoding of the stored key strings
	 */
	private static String decode(String encoded) {
		// Position modulo 5 selects the XOR value, so running decode twice gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning gives equal decoded keys one shared instance.
		return new String(chars).intern();
	}

	static {
		// Built at class load, before any constructor or setupKeyBindings call reads it.
		String[] keys = new String[2];
		keys[0] = decode("");
		keys[1] = decode("");
		ACTION_KEYS = keys;
	}
}
