/*
 * Button that draws a drop-down arrow at its right edge, plus an inset rectangle (in flow mode 0
 * only while it has focus).
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.app.datascreen.ComboBoxIcon;

import java.awt.Graphics;

class ComboButton extends AButton
{
	protected ComboBoxIcon arrowIcon = new ComboBoxIcon();
	final QBuilderScreen owner;

	ComboButton(QBuilderScreen screen, String text) {
		super(text);
		owner = screen;
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		// The arrow sits 6 px from the right edge and is centred vertically: width 100, height 24
		// and a 10 x 8 icon give x 84, y 8.
		int x = getSize().width - arrowIcon.getIconWidth() - 6;
		int wY = (getSize().height - arrowIcon.getIconHeight()) / 2;
		arrowIcon.paintIcon(this, g, x, wY);
		if (QueryFrame.flowMode == 0) {
			if (!(hasFocus())) return;
		}
		getBounds().grow(-2, -2);
		g.drawRect(2, 2, getSize().width - 6, getSize().height - 6);
	}
}
