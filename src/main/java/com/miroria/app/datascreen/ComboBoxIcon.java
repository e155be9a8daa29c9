/*
 * Paints a downward triangle 7 pixels wide and 4 high: gray for a disabled component, black
 * otherwise, including when no component is given.
 */
package com.miroria.app.datascreen;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** The small down arrow of a button that opens a list. */
public class ComboBoxIcon implements Icon {

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(c != null && !c.isEnabled() ? java.awt.Color.gray : java.awt.Color.black);
		int w = getIconWidth();
		// Row i spans x+i to x+6-i, giving widths 7, 5, 3 and 1.
		for (int i = 0; i < getIconHeight(); i++)
			g.drawLine(x + i, y + i, x + w - 1 - i, y + i);
	}

	@Override
	public int getIconWidth() {
		return 7;
	}

	@Override
	public int getIconHeight() {
		return 4;
	}
}
