package com.miroria.api.chart;

import com.miroria.api.data.Text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.text.View;

/**
 * VerticalTextLabel is the equivalent of a GraphTextLabel for the vertical axis.
 * The only difference between them is that the paint(Graphics2D, Rectangle)
 * method draws the text vertically.
 * 
 */
class VerticalTextLabel extends GraphTextLabel {
	/**
	 * Constructor.
	 * 
	 * @param graph
	 *            the graph
	 * @param itsKey
	 *            the text key of the axis label
	 */
	public VerticalTextLabel(Graph graph, int itsKey) {
		super(graph, itsKey);
	}

	/**
	 * Paints label. The HTML view is kept from going off the left side of the
	 * graph.
	 * 
	 * @param g2
	 *            graphics context
	 * @param rect
	 *            rectangle to paint into
	 */
	@Override
	public int paint(Graphics2D g2, Rectangle rect) {
		// The transform is saved here and restored before each return.
		AffineTransform oixform = g2.getTransform();

		// Rotate so that the text runs from bottom to top.
		g2.rotate(-Math.PI / 2.0);

		// With the rotation, user x runs upward from the bottom edge, rect.y + rect.height, and
		// user y maps to screen x.
		g2.translate(-(rect.y + rect.height), 0);

		if (htmlView != null) {
			// The rectangle is in rotated space. x is the offset along the axis and y is the
			// screen x, which is not allowed below 0.
			Rectangle hackyRect = new Rectangle(
					(rect.height - (int) htmlView.getPreferredSpan(View.X_AXIS)) / 2,
					Math.max(rect.x - 4, 0),
					(int) htmlView.getPreferredSpan(View.X_AXIS),
					(int) htmlView.getPreferredSpan(View.Y_AXIS));

			htmlView.paint(g2, hackyRect);
			g2.setTransform(oixform);

			return (int) htmlView.getPreferredSpan(View.Y_AXIS);
		}

		else {

			// The text is looked up on every paint. The HTML view was fixed at construction.
			String itsText = Text.get(key);
			g2.setFont(font);
			g2.setColor(Color.blue);
			FontRenderContext frc = g2.getFontRenderContext();
			Rectangle2D bounds = font.getStringBounds(itsText, frc);
			int height = (int) bounds.getHeight();
			LineMetrics metrics = font.getLineMetrics(itsText, frc);

			// The baseline sits at rect.x plus the ascent, so the glyph tops touch the left edge
			// rect.x.
			g2.drawString(itsText, (float) ((rect.height - bounds
					.getWidth()) / 2.0), rect.x + metrics.getAscent());

			g2.setTransform(oixform);

			return height;
		}
	}
}
