package com.miroria.api.drawing2.gui;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Text document utility class to only allow insertion when horizontal pixels
 * do not exceed a given limit. Useful to limit the amount of text input into
 * a text component by pixel width rather than character count.
 * 
 */
public class SizeLimitedDoc extends PlainDocument {
	private static final long serialVersionUID = -8815163572699687109L;

	JTextComponent textComponent;

	int maxWidth;

	/**
	 * This document model utility class allows limiting of text component
	 * graphical input by graphical width in pixels rather than character count.
	 * @param textComponent associated text component placed in a container
	 * @param maxWidth maximum significant graphical pixel width in the
	 * container
	 */
	public SizeLimitedDoc(JTextComponent textComponent, int maxWidth) {
		this.textComponent = textComponent;
		this.maxWidth = maxWidth;
	}

	/**
	 * Set the maximum lateral pixel containment range of the text component
	 * @param width maximum significant graphical width in the container
	 */
	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	/**
	 * Inserts the string only if the resulting text fits into the maximum
	 * width.
	 * <p>
	 * The new text block is inserted into a copy of the current document text,
	 * the pixel width of that copy is measured with the component's font, and
	 * the insertion is only made permanent if the width is within the limit.
	 * If the component has no graphics context yet, the text is inserted
	 * unchecked.
	 * </p>
	 * 
	 * @param offset
	 *            insertion offset
	 * @param str
	 *            string being inserted
	 * @param a
	 *            attribute set
	 * @exception BadLocationException
	 */
	@Override
	public void insertString(int offset, String str, AttributeSet a)
		throws BadLocationException {
		FontRenderContext frc;
		Font font = textComponent.getFont();
		Graphics g = textComponent.getGraphics();

		if(DragIcon.stateFlag == false) {
			if (g == null) {
				super.insertString(offset, str, a);

				return;
			}

			g = textComponent.getGraphics();
		}

		frc = ((Graphics2D) g).getFontRenderContext();

		StringBuffer textBuffer = new StringBuffer(getText(0, getLength()));
		textBuffer.insert(offset, str);

		Rectangle size = (font.getStringBounds(textBuffer.toString(), frc))
			.getBounds();

		if (size.width <= maxWidth) {
			super.insertString(offset, str, a);
		}
	} // end insertString
}
