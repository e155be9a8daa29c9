package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.text.BreakIterator;
import java.util.ArrayList;

/**
 * This class handles wrapping text, such as axis labels. It is so complicated
 * because Java doesn't support text wrapping in Graphics.drawString().
 * 
 */
class WrappedText {
	/** The unwrapped text. */
	protected String text;

	/** The wrapped text. */
	protected ArrayList<String> lines;

	/** The current wrap width. */
	private int wrapWidth;

	/** The desired font size. */
	protected float size;

	/** The font. */
	protected Font font;

	/** This is the graph we are contained in. */
	final Graph graph;

	/**
	 * Constructor.
	 * @param graph the graph
	 * @param s the text
	 */
	public WrappedText(Graph graph, String s) {
		this.graph = graph;
		size = -1;
		lines = new ArrayList<String>();
		text = s;
	}

	/**
	 * Sets the font size.
	 * @param fsize the font size
	 */
	public void setSize(float fsize) {
		if (size != fsize) {
			size = fsize;
			font = Graph.tickFont.deriveFont(Font.PLAIN, fsize);
			lines.clear();
		}
	}

	/**
	 * Returns the desired height of the text.
	 * @param g2 the graphics context
	 * @param maxWidth the maximum width
	 * @return the desired height
	 */
	public int getHeight(Graphics2D g2, int maxWidth) {
		// Returns 0 until setSize has set a font.
		if ((g2 == null) || (font == null)) {
			return 0;
		}
		// rewrap only when nothing is wrapped yet or the width changed
		if (lines.size() == 0 || wrapWidth != maxWidth) {
			wrapLines(g2, maxWidth);
		}

		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics metrics = font.getLineMetrics("A", frc);

		// Every line is counted at the height of "A".
		return (int) (lines.size() * metrics.getHeight());
	}

	/**
	 * Paints the text.
	 * @param g2 the graphics context
	 * @param rect the rectangle to paint into
	 */
	public void paint(Graphics2D g2, Rectangle rect) {
		// Paints the lines left by the last wrap. Without a prior getHeight, nothing is drawn.
		FontRenderContext frc = g2.getFontRenderContext();
		g2.setFont(font);
		g2.setColor(Color.blue);
		LineMetrics metrics = font.getLineMetrics("A", frc);
		float y = rect.y + metrics.getAscent();

		for (int j = 0; j < lines.size(); j++) {
			String line = lines.get(j);

			// Each line is inset 2 px from the left edge.
			int x = rect.x + 2;

			g2.drawString(line, x, y);
			y += font.getLineMetrics(line, frc).getHeight();
		}
	}

	/**
	 * Method for wrapping text to fixed width. This method wraps this
	 * object's text into <CODE>maxWidth</CODE> pixels, and stores the
	 * resulting wrapped lines in the <CODE>List</CODE> <CODE>lines</CODE>.
	 */
	protected void wrapLines(Graphics g, int maxWidth) {
		lines.clear();
		// The raw width is stored before the margin is taken off, so the cache check in getHeight
		// compares like with like.
		wrapWidth = maxWidth;

		// 8 px margin. Below 10 usable px, which means maxWidth under 18, lines stays empty.
		maxWidth -= 8;
		if (maxWidth < 10)
			return;

		Graphics2D g2 = (Graphics2D) g;
		FontRenderContext frc = g2.getFontRenderContext();

		BreakIterator boundary = BreakIterator.getWordInstance();
		boundary.setText(text);
		int start = boundary.first();
		int end = boundary.next();
		String line = "";
		Rectangle2D bounds;
		// The word iterator also returns spaces and punctuation as segments. A single segment
		// wider than the limit still goes on a line of its own and overflows.
		while (end != BreakIterator.DONE) {
			String word = text.substring(start, end);

			bounds = font.getStringBounds(line + word, frc);
			if (bounds.getWidth() > maxWidth && line.trim().length() > 0) {
				// Word doesn't fit on the current line, add line to lines list.
				lines.add(line.trim());
				line = "";
			}
			line += word;
			start = end;
			end = boundary.next();
		}
		// Flush the last line. trim drops spaces left at the break.
		if (line.length() > 0)
			lines.add(line.trim());
	}

}
