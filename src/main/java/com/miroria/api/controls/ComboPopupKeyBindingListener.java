package com.miroria.api.controls;

import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Adds a listener for the popup menu event. The input map of the combo box has to be
 * changed depending on the current state of the popup menu.
 */
class ComboPopupKeyBindingListener implements PopupMenuListener{
	
	/**
	 * Parent component which can have a popup list associated with it.
	 */
	final AComboBox owner;
	
	/**
	 * Encoded action names restored to the input map.
	 */
	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };
	
	/**
	 * Associates the component with this listener.
	 *
	 * @param component associated component
	 */

	ComboPopupKeyBindingListener(AComboBox component) {
		this.owner=component;
		}

	/**
	 * Decodes one of the stored strings.
	 *
	 * @param s encoded string
	 * @return decoded string
	 */

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 101;
					break;
				}
			chars[idx] = (char) (chars[idx] ^ key);
			}
		return new String(chars).intern();
		}

	/**
	 * The popup menu is about to become invisible. Restores the key bindings of the
	 * arrow and enter keys.
	 * 
	 * @param e the event triggering this method call
	 */

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0), STRINGS[2]);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0), STRINGS[1]);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true), STRINGS[0]);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0), STRINGS[3]);
		}

	/**
	 * The popup menu is about to become visible. Maps the arrow and enter keys to a "null" action thus ignoring
	 * them as long as the popup menu is visible.
	 * 
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0), null);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0), null);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true), null);
		owner.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0), null);
		}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		//NOP
		}
	}
