/*
 * Holds one colored rectangle for ChangeBarPanel. Its vertical bounds are fractions of the strip's
 * height, and its x and width are in pixels.
 */
package com.miroria.app.archive;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

class ChangeBar {
	public Rectangle2D.Double bounds;
	public Color color;
	final ChangeBarPanel panel;

	public ChangeBar(ChangeBarPanel panel, Color color, Rectangle2D.Double bounds) {
		this.panel = panel;
		this.bounds = bounds;
		this.color = color;
	}
}
