/*
 * Edits the grid spacing in the current drawing's config through an input dialog. The dialog
 * starts from the existing spacing; the entered text is parsed as ints, and the count of ints
 * decides whether the grid is removed, made square or given separate x and y spacing. The config
 * is then updated and the canvas redrawn.
 */
package com.miroria.app.drawing2.standalone;

import com.miroria.api.drawing2.DrawGrid;
import com.miroria.api.drawing2.util.ValueParser;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** Action listener that prompts for the grid spacing. */
class SetGridListener implements ActionListener
{
	SetGridListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		DrawGrid gr = app.drawPane.getCanvas().getDrawing().getConfig().getGrid();
		// With no grid the prompt starts blank; otherwise x and y are joined together.
		String init = (null == gr ? "" : gr.getSpacing().x + "" + gr.getSpacing().y);

		String s = (String) JOptionPane.showInputDialog(app.frame,
				strings[1],
				strings[0], JOptionPane.PLAIN_MESSAGE, null, null, init);
		// Cancel returns null and leaves the grid as it was.
		if (null == s) return;

		try {
			int[] dims = ValueParser.parseIntArray(s);
			// No ints means no grid, so null is stored in the config.
			if (dims.length == 0)
			{
				gr = null;
			}
			else
			{
				if (null == gr) gr = new DrawGrid();
				// One value gives square spacing, 8 becomes (8, 8); with more values only the
				// first two count, so 8 12 gives (8, 12).
				if (dims.length == 1) gr.setSpacing(new Point(dims[0], dims[0]));
				else gr.setSpacing(new Point(dims[0], dims[1]));
			}

			app.drawPane.getCanvas().getDrawing().getConfig().setGrid(gr);
			app.drawPane.getCanvas().redraw();
		} catch (ValueParser.Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(app.frame, e1.getMessage(), strings[0], JOptionPane.ERROR_MESSAGE);
		}
	}


	private static final String[] strings = new String[2];
	static {
		strings[0] = decode("");
		strings[1] = decode("");
	}

	/** Reverses the XOR masking applied to the string constants. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// Index 9 uses mask 78 because 9 mod 5 is 4.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 109; break;
				case 1: mask = 60; break;
				case 2: mask = 44; break;
				case 3: mask = 69; break;
				default: mask = 78; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
