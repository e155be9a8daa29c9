/*
 * Builds a Swing attribute set from an optional AWT Font and Color, inserts the text at the end of
 * the styled document with it, and moves the caret to the new end; clear removes all the text.
 */
package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** A text pane that text is appended to, each piece in its own font and colour. */
public class SimpleTextPane extends JTextPane
{
	public SimpleTextPane()
	{
		super();
	}

	public boolean appendText(Font font, Color color, String text)
	{
		SimpleAttributeSet set = new SimpleAttributeSet();
		// A null font or colour adds no attribute of that kind, so the text keeps the document's
		// own style for it.
		if (font != null)
		{
			StyleConstants.setFontFamily(set, font.getFamily());
			StyleConstants.setFontSize(set, font.getSize());
			StyleConstants.setBold(set, font.isBold());
			StyleConstants.setItalic(set, font.isItalic());
		}
		if (color != null)
			StyleConstants.setForeground(set, color);
		StyledDocument doc = getStyledDocument();
		try
		{
			doc.insertString(doc.getLength(), text, set);
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
		setCaretPosition(doc.getLength());
		return true;
	}

	public void clear()
	{
		setText("");
	}
}
