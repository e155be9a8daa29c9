/*
 * Swing mouse listener that shows a button's border only while the pointer is over it. When the
 * pointer leaves, the border stays only if the button is a selected toggle button.
 */
package com.miroria.api.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

final class BorderHighlighter extends MouseAdapter  {

	@Override
	public void mouseEntered(MouseEvent event) {
		AbstractButton b = (AbstractButton) event.getSource();
		b.setBorderPainted(true);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		AbstractButton b = (AbstractButton) event.getSource();
		boolean selected = false;
		// Plain buttons always lose the border on exit; toggle buttons keep it while selected.
		if (b instanceof JToggleButton)
			selected = b.isSelected();
		
			b.setBorderPainted(selected == true ? true : false) ;
		
	}
}
