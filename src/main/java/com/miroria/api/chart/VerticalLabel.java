/*
 * Paints a label whose text runs bottom to top inside a rectangle, drawing either the HTML view or
 * the plain text in blue, and returns the drawn height. Both branches rotate the context, paint,
 * then restore the saved transform.
 */
package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.text.View;

class VerticalLabel extends TextLabel {

	public VerticalLabel(EmptyGraph graph, String message) {
		super(graph, message);
	}

	@Override
	public int paint(Graphics2D g2, Rectangle rect) {
		AffineTransform oixform = g2.getTransform();

		// Rotate so that the text runs from bottom to top.
		g2.rotate(-Math.PI / 2.0);
		// After the quarter-turn, rotated x 0 lands on the rectangle's bottom edge and grows
		// upward, while rotated y maps directly to screen x.
		g2.translate(-(rect.y + rect.height), 0);
		if ((htmlView != null)) {
			// Centres the view along the rectangle's height, starting 4 pixels left of rect.x.
			Rectangle hackyRect = new Rectangle((rect.height - (int) htmlView.getPreferredSpan(View.X_AXIS)) / 2, rect.x - 4,
					(int) htmlView.getPreferredSpan(View.X_AXIS),
					(int) htmlView.getPreferredSpan(View.Y_AXIS));

			htmlView.paint(g2, hackyRect);
			g2.setTransform(oixform);

			return (int) htmlView.getPreferredSpan(View.Y_AXIS);
		} else {
			g2.setFont(font);
			g2.setColor(Color.blue);
			FontRenderContext frc = g2.getFontRenderContext();
			Rectangle2D bounds = font.getStringBounds(text, frc);
			int height = (int) bounds.getHeight();
			LineMetrics metrics = font.getLineMetrics(text, frc);

			g2.drawString(text,
					(float) ((rect.height - bounds.getWidth()) / 2.0),
					rect.x + metrics.getAscent());

			g2.setTransform(oixform);

			return height;
		}
	}

}
