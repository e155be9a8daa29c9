/*
 * Lets the user pick a target file and writes the canvas's current drawing to it as XML. The
 * drawing is fetched when the action fires, serialized through an XMLOutputStream wrapped around
 * the file stream, then flushed. The error dialog strings are set once at class load through
 * decode.
 */
package com.miroria.app.drawing2.standalone;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Action listener that saves the drawing to a chosen file. */
class SaveFileListener implements ActionListener
{
	SaveFileListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		AFileChooser fChooser = new AFileChooser("");
		int r = fChooser.showSaveDialog(app.frame);
		if (r == JFileChooser.APPROVE_OPTION)
		{
			File f = fChooser.getSelectedFile();
			try {
				// FileOutputStream creates the chosen file, or empties an existing one, before
				// saveXML writes anything.
				FileOutputStream fos = new FileOutputStream(f);
				XMLOutputStream stream = new XMLOutputStream(fos);
				app.drawPane.getCanvas().getDrawing().saveXML(stream);
				// Flushing passes any output still held by the XML stream on to the file.
				stream.flush();
			} catch (IOException e1) {
				// Any IO failure shows the file name and exception message, then prints the trace.
				JOptionPane.showMessageDialog(app.frame, strings[0] + f.getName() + "\n" + e1.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			}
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
		// Masks repeat every five chars: index 0 uses 80, and index 6 uses 122 because 6 mod 5 is
		// 1.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 80; break;
				case 1: mask = 122; break;
				case 2: mask = 121; break;
				case 3: mask = 99; break;
				default: mask = 71; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
