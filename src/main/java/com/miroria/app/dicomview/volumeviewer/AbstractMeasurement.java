/*
 * Provides the shared parts of on-screen measurements: a label, a display rectangle and label
 * bounds. Subclasses supply the value, the units and drawing. The label bounds are created by a
 * subclass's draw, and hitTest and moveRect then work on that rectangle. A static block builds the
 * font name from a character array and makes a bold 11-point label font from it.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public abstract class AbstractMeasurement implements Measurement {
	String label;
	Rectangle displayRectangle;
	/**
	 * Screen rectangle of the label box. It stays null until a subclass draws the measurement.
	 */
	Rectangle2D bounds;

	protected static final Font labelFont;
	private static final String fontName;

	static {
		char[] v = "".toCharArray();
		int i, n = v.length;

		for (i = 0; n > i; i++)
			switch (i % 5) {
			case 0:
				v[i] ^= '\u0013';
				break;
			case 1:
				v[i] ^= '\u0040';
				break;
			case 2:
				v[i] ^= '\u0019';
				break;
			case 3:
				v[i] ^= '\u0013';
				break;
			default:
				v[i] ^= '\u001e';
				break;
			}

		fontName = new String(v)
			.intern();

		labelFont = new Font(fontName, Font.BOLD, 11);
	}


	@Override
	public abstract float getValue();
	@Override
	public abstract String getUnits();
	@Override
	public abstract void draw(Graphics2D g2d);

	@Override
	public String getLabel() {
		return (label);
	}


	/**
	 * By default a measurement has only one value to step through.
	 */
	@Override
	public boolean nextValue() {
		return false;
	}

	@Override
	public boolean hitTest(Point point) {
		int m = Viewer.gestation;

		Rectangle2D r;

		// With gestation at 0, a measurement that has not been drawn yet cannot be hit.
		if (m == 0 && bounds == null) return false;

		r = bounds;

		boolean b = r.contains(point);

		if (m == 0) {
			if (b) return true;
			b = false;
		}
		return b;
	}

	@Override
	public void moveRect(int offsetX, int offsetY) {
		// Only the label box is shifted. The measured points are not moved, and bounds must
		// already be set by draw.
		bounds.setRect(
			bounds.getX() + offsetX,
			bounds.getY() + offsetY,
			bounds.getWidth(),
			bounds.getHeight()
		);
	}

	/**
	 * Sets the displayRectangle attribute of the AbstractMeasurement object
	 */
	@Override
	public void setDisplayRectangle(Rectangle rect) {
		displayRectangle = rect;
	}

	/**
	 * Gets the displayRectangle attribute of the AbstractMeasurement object
	 */
	@Override
	public Rectangle getDisplayRectangle() {
		return displayRectangle;
	}
}
