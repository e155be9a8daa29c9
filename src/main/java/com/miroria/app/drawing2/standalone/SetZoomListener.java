package com.miroria.app.drawing2.standalone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** Action listener that prompts for a new zoom value. */
class SetZoomListener implements ActionListener
{
	SetZoomListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fetch the current zoom value.
		double z = app.drawPane.getCanvas().getZoom();
		// Prompt the user for a new one.
		String s = (String) JOptionPane.showInputDialog(app.frame,
				strings[1],
				strings[0],
				JOptionPane.PLAIN_MESSAGE, null, null, "" + z);
		// Check value.
		if (null == s) return;
		try {
			z = Double.parseDouble(s);
		} catch (NumberFormatException ee) {
			ee.printStackTrace();
			z = 1;
		}
		// Set the new zoom value.
		app.drawPane.getCanvas().setZoom(z);
		app.drawPane.getCanvas().redraw();
	}


	private static final String[] strings = new String[2];
	static {
		strings[0] = decode("");
		strings[1] = decode("");
	}

	/** Reverses the XOR masking applied to the string constants. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 11; break;
				case 1: mask = 47; break;
				case 2: mask = 36; break;
				case 3: mask = 93; break;
				default: mask = 2; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
