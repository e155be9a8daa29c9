package com.miroria.api.chart;

import com.miroria.api.data.Text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * GraphTextLabel is used for text display inside a Graph.
 * 
 */
class GraphTextLabel implements SwingConstants {

	/** The key locating this text label in the locales. */
	protected int key;

	/** The font to be used. */
	protected Font font;

	/** The font size to be used. */
	protected float size;

	/** The alignment. */
	protected int align = TOP;

	/** The optional HTML View. */
	protected View htmlView;

	/** This is the graph we are contained in. */
	final Graph graph;

	/**
	 * Constructs a text label
	 * 
	 * @param graph
	 *            the graph
	 * @param key
	 *            the text key of the locales
	 * @param align
	 *            the alignment
	 */
	public GraphTextLabel(Graph graph, int key, int align) {
		this.graph = graph;
		size = -1;
		this.key = key;
		this.align = align;
		font = Graph.tickFont;

		// The text is read here only to detect HTML, and the HTML view is built once. Plain text
		// is read again on every paint.
		String itsText = Text.get(key);
		if (BasicHTML.isHTMLString(itsText))
			htmlView = BasicHTML.createHTMLView(graph, itsText);
	}

	/**
	 * Constructs a text label
	 * 
	 * @param graph
	 *            the graph
	 * @param key
	 *            the text key of the locales
	 */
	public GraphTextLabel(Graph graph, int key) {
		this(graph, key, TOP);
		font = Graph.tickFont;
	}

	/**
	 * Sets the font size.
	 * 
	 * @param fsize
	 *            the font size
	 */
	public void setSize(float fsize) {
		if (size != fsize) {
			size = fsize;
			// Sizes set here are bold. Until then the label uses Graph.tickFont as is.
			font = Graph.tickFont.deriveFont(Font.BOLD, fsize);
		}
	}

	/**
	 * Paints the text object.
	 * 
	 * @param g2
	 *            graphics context
	 * @param rect
	 *            the rectangle to paint into
	 */
	public int paint(Graphics2D g2, Rectangle rect) {
		if (htmlView != null) {
			// Works on a copy so the caller's rectangle is not modified.
			Rectangle rCopy = new Rectangle(rect);
			rCopy.width = (int) htmlView.getPreferredSpan(View.X_AXIS);
			rCopy.height = (int) htmlView.getPreferredSpan(View.Y_AXIS);

			// centre the HTML view horizontally
			rCopy.x = (rect.width - rCopy.width) / 2;

			htmlView.paint(g2, rCopy);
			return rCopy.height;
		}

		g2.setColor(Color.blue);
		g2.setFont(font);
		String itsText = Text.get(key);
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D bounds = font.getStringBounds(itsText, frc);

		int textWidth = (int) bounds.getWidth();
		int rectWidth = rect.width - 8;
		if (textWidth > rectWidth) {
			// shrink the bold font so the text fits the available width
			font = font.deriveFont(Font.BOLD, (float) (font.getSize()
					* (rect.width - 8) / bounds.getWidth()));
			g2.setFont(font);
			frc = g2.getFontRenderContext();
			bounds = font.getStringBounds(itsText, frc);
		}

		if (align == TOP) {
			g2.drawString(itsText, (float) ((rect.width - bounds.getWidth()) / 2.0),
					font.getLineMetrics(itsText, frc).getAscent());
			// Returns the height of the text bounds, measured after any shrinking.
			return (int) bounds.getHeight();
		}

		// any other alignment draws at the bottom of the rectangle
		g2.drawString(itsText, (float) ((rect.width - bounds.getWidth()) / 2.0),
				rect.y + rect.height - font.getLineMetrics(itsText, frc).getDescent());
		return (int) bounds.getHeight();
	}

}
