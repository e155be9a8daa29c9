/*
 * Renders an angle measurement: each pair of endpoints defines an infinite line, drawn dashed
 * across the display rectangle, and a small open arc marks the turn from the first line's
 * direction to the second's at their intersection. The degree value and label come from the caller
 * and are never computed from the points. The label box is sized and placed on the first draw and
 * reused afterwards.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

/** An angle measurement defined by two line segments. */
public class Angle2 extends AbstractMeasurement {
	final Point firstStart, firstEnd, secondStart, secondEnd;
	/**
	 * Returned unchanged by getValue and paired with the degree sign from getUnits.
	 */
	final float value;
	
	/** @param firstStart The start endpoint of the first segment.
	  * @param firstEnd The end endpoint of the first segment.
	  * @param secondStart The start endpoint of the second segment.
	  * @param secondEnd The end endpoint of the second segment.
	  * @param label Initial display of angle value.
	  * @param value Angle in degrees. */
	public Angle2 (Point firstStart, Point firstEnd, Point secondStart, Point secondEnd, String label, float value) {
		this.firstStart = firstStart;
		this.firstEnd = firstEnd;
		this.secondStart = secondStart;
		this.secondEnd = secondEnd;
		this.label = label;
		this.value = value;
	}

	@Override
	public void draw (Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.yellow);
		g.setStroke(Tool.dashStroke);
		Rectangle rect = getDisplayRectangle();
		// Clipping keeps the extended lines inside the display rectangle; it is cleared before the
		// arc and label are drawn.
		g.setClip(rect);
		drawSegment(g, rect, firstStart, firstEnd);
		drawSegment(g, rect, secondStart, secondEnd);
		g.setClip(null);

		// Both lines in the form a * x + b * y = constant, intersected by Cramer's rule.
		int constant1 = (firstEnd.y - firstStart.y) * firstStart.x + (firstStart.x - firstEnd.x) * firstStart.y;
		int constant2 = (secondEnd.y - secondStart.y) * secondStart.x + (secondStart.x - secondEnd.x) * secondStart.y;
		// Zero when the lines are parallel; then no arc is drawn and the intersection stays at
		// (0,0), where the label box is anchored.
		double determinant = (firstEnd.y - firstStart.y) * (secondStart.x - secondEnd.x) - (secondEnd.y - secondStart.y) * (firstStart.x - firstEnd.x);
		int intersectionX = 0, intersectionY = 0;
		if (determinant != 0) {
			intersectionX = (int)(((secondStart.x - secondEnd.x) * constant1 - (firstStart.x - firstEnd.x) * constant2) / determinant);
			intersectionY = (int)(((firstEnd.y - firstStart.y) * constant2 - (secondEnd.y - secondStart.y) * constant1) / determinant);

			// The y difference is taken as intersection minus point because screen y grows
			// downward, giving counterclockwise angles from east as Arc2D expects.
			double angle1 = Math.atan((intersectionY - firstStart.y) / (double)(firstStart.x - intersectionX));
			double angle2 = Math.atan((intersectionY - secondStart.y) / (double)(secondStart.x - intersectionX));
			double start = angle1 * 180 / Math.PI;
			// atan covers only -90 to 90 degrees, so points left of the intersection get 180
			// added: dx -10, dy 10 gives -45 + 180 = 135.
			if (firstStart.x - intersectionX < 0) start += 180;
			angle2 = angle2 * 180 / Math.PI;
			if (secondStart.x - intersectionX < 0) angle2 += 180;
			if (start < 0) start += 360;
			if (angle2 < 0) angle2 += 360;
			double arc = angle2 - start;
			// Folds the sweep into -180 to 180 so the shorter arc is drawn: start 350 and end 10
			// give -340, corrected to 20.
			if (Math.abs(arc) > 180) {
				if (arc > 0) {
					arc -= 360;
				} else {
					arc += 360;
				}
			}
			
			// A 32 by 32 box centred on the intersection gives an arc of radius 16.
			Arc2D arcShape = new Arc2D.Double(intersectionX - 16, intersectionY - 16, 32, 32, start, arc, Arc2D.OPEN);
			g.setStroke(new BasicStroke(1f));
			g.draw(arcShape);
		}

		g.setFont(labelFont);
		FontMetrics metrics = g.getFontMetrics();
		if (bounds == null) {
			bounds = metrics.getStringBounds(label, g);
			bounds.setRect(intersectionX, intersectionY + bounds.getY(), bounds.getWidth() + 2, bounds.getHeight() - 2);
		}
		g.setColor(new Color(220, 220, 0));
		g.fill(bounds);
		g.setColor(Color.black);
		g.drawString(label, (float)bounds.getX() + 1, (float)(bounds.getY() + metrics.getAscent() - 3));
	}

	@Override
	public float getValue () {
		return value;
	}

	@Override
	public String getUnits () {
		return "\u00B0";
	}

	/**
	 * Draws the whole line through p1 and p2 across rect; horizontal and vertical lines are
	 * handled apart to avoid a zero or infinite slope.
	 */
	private void drawSegment (Graphics2D g, Rectangle rect, Point p1, Point p2) {
		if (p1.y == p2.y) {
			g.drawLine(rect.x + 1, p1.y, rect.x + rect.width - 2, p1.y);
			return;
		}
		if (p1.x == p2.x) {
			g.drawLine(p1.x, rect.y + 1, p1.x, rect.y + rect.height - 2);
		} else {
			// With p1 (0,0), p2 (10,5) and rect x 0, width 100: slope 0.5, y1 = 5 - 10*0.5 = 0, y2
			// = 5 + 90*0.5 = 50.
			double slope = (p1.y - p2.y) / ((double)p1.x - p2.x);
			int y1 = (int)(p2.y - (p2.x - rect.x) * slope);
			int y2 = (int)(p2.y - (p2.x - rect.x - rect.width) * slope);
			g.drawLine(rect.x, y1, rect.x + rect.width, y2);
		}
	}
}
