/*
 * Lets the user pick a file, reads it as an XML document and builds a drawing from it, which the
 * shared DrawApp then shows. The error dialog's message and title come from a strings array filled
 * once at class load by decode.
 */
package com.miroria.app.drawing2.standalone;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.utils.DocumentReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/** Action listener that opens a drawing from a chosen file. */
class OpenFileListener implements ActionListener
{
	OpenFileListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		AFileChooser fChooser = new AFileChooser("");
		int r = fChooser.showOpenDialog(app.frame);
		if (r == JFileChooser.APPROVE_OPTION)
		{
			File f = fChooser.getSelectedFile();
			try {
				Document document = new DocumentReader(strings[0], false).readDocument(new FileInputStream(f));
				// A null document stops here, so the current drawing stays and no dialog is shown.
				if (null == document) return;
				Drawing d = Drawing.createFromXML(document);
				app.applyDrawing(d);
				app.refreshFields();
			} catch (IOException e1) {
				// A read failure shows an error dialog naming the file and giving the exception
				// message, and the trace is printed.
				JOptionPane.showMessageDialog(app.frame, strings[1] + f.getName() + "\n" + e1.getMessage(), strings[0], JOptionPane.ERROR_MESSAGE);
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
		// Each char is XORed with one of five masks chosen by its index modulo 5, so index 7 uses
		// mask 112.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 36; break;
				case 1: mask = 49; break;
				case 2: mask = 112; break;
				case 3: mask = 64; break;
				default: mask = 116; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
