/*
 * Saves the desktop's current bounds as a machine property each time it is resized or moved. Both
 * handlers build the same string from x, y, width and height and write it under one key, so
 * whichever event fires last determines the stored value.
 */
package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class BoundsPersistenceListener extends ComponentAdapter {
	final MainDesktop desktop;
	
	BoundsPersistenceListener(MainDesktop desktop) {
		this.desktop = desktop;
	}
	
	public void componentResized(ComponentEvent ce) {
		Rectangle compBounds = ce.getComponent().getBounds();
		// store the bounds as a machine property
		String bounds = compBounds.x+""+compBounds.y+""+compBounds.width+""+compBounds.height;
		// Setting the property again on every event replaces the earlier value, so nothing
		// accumulates while the user drags.
		AProperties.setMachineProperty(propertyKey, bounds);
	}
	
	public void componentMoved(ComponentEvent ce) {
		Rectangle compBounds = ce.getComponent().getBounds();
		// store the bounds as a machine property
		String bounds = compBounds.x+""+compBounds.y+""+compBounds.width+""+compBounds.height;
		AProperties.setMachineProperty(propertyKey, bounds);
	}
	
	/**
	 * Assigned exactly once, in the static initializer below, before either handler can run.
	 */
	private static final String propertyKey;
	
	static {
		// the key is stored XOR-encoded and decoded once when the class is loaded
		char [] chars = "".toCharArray();
		int position = 0;
		while (position < chars.length) {
			int key;
			// The five keys repeat in a cycle: position 7 gives 7 % 5 = 2 and so uses 118.
			switch (position % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 59;
					break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		}
		// Interning returns the shared canonical instance of the key string.
		propertyKey = new String(chars).intern();
	}
}
