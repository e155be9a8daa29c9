/*
 * Shows an angle measurement between three points and returns a value computed elsewhere, with no
 * units. draw marks each point with a crosshair and joins the vertex to the other two with dashed
 * lines. It then draws an arc around the vertex from one ray to the other and, on the first draw,
 * places a filled label box halfway along the start ray.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.api.utils.AResource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

public class Angle extends AbstractMeasurement {
	final Point startPoint;
	final Point vertexPoint;
	final Point endPoint;
	final float value;

	/**
	 * Constructor for the Angle object
	 */
	public Angle(Point point1, Point point2, Point point3, String label, float value) {
		startPoint = point1;
		vertexPoint = point2;
		endPoint = point3;
		this.label = label;
		this.value = value;
	}
	@Override
	public float getValue() {
		return value;
	}

	@Override
	public String getUnits() {
		return "";
	}

	@Override
	public void draw(Graphics2D g2d) {
		int m = Viewer.gestation;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							 RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.yellow);

		Tool.drawCrosshair(g2d, startPoint);
		Tool.drawCrosshair(g2d, vertexPoint);
		Tool.drawCrosshair(g2d, endPoint);

		g2d.setStroke(Tool.dashStroke);
		g2d.drawLine(startPoint.x, startPoint.y, vertexPoint.x, vertexPoint.y);
		g2d.drawLine(vertexPoint.x, vertexPoint.y, endPoint.x, endPoint.y);

		// Screen y grows downward, so the sign is flipped to get counter-clockwise angles, which
		// Arc2D expects. For example, an end point straight above the vertex gives s2 = 10, c2 =
		// 0, so atan(+Infinity) = 90 degrees.
		int s1 = vertexPoint.y - startPoint.y; //invert Y
		int c1 = startPoint.x - vertexPoint.x;
		double t1 = Math.atan((double) s1 / c1);
		int s2 = vertexPoint.y - endPoint.y;
		int c2 = endPoint.x - vertexPoint.x;
		double t2 = Math.atan((double) s2 / c2);

		// atan only covers two quadrants; rays pointing left are turned by 180 degrees
		double angleStart = 180*t1/Math.PI;
		if (c1 < 0) {
			angleStart = 180 + angleStart;
		}
		double angleEnd = 180*t2/Math.PI;
		if (c2 < 0) {
			angleEnd = 180 + angleEnd;
		}
		// Both ray angles are mapped into the range 0 to 360.
		if (angleStart < 0) angleStart += 360;
		if (angleEnd < 0) angleEnd += 360;
		double extent = angleEnd - angleStart;
		// The arc is kept at 180 degrees or less: a start of 350 and an end of 10 give an extent
		// of -340, which becomes +20.
		if (Math.abs(extent) > 180)	{
				extent -= (extent > 0) ? 360 : -360;
		} 

		// The box is a 32 × 32 square centred on the vertex, so the arc has a radius of 16 pixels.
		Arc2D.Double arc = new Arc2D.Double(vertexPoint.x-16, vertexPoint.y-16, 32,32,
											angleStart, extent, Arc2D.OPEN);
		g2d.setStroke(new BasicStroke(1.0f));
		g2d.draw(arc);

		g2d.setFont(Angle.labelFont);

		FontMetrics fontMetrics = g2d.getFontMetrics();

		if (m == 0) {
			// The label position is computed only once, so the label stays where moveRect has
			// moved it.
			if (bounds == null) {
				bounds = fontMetrics.getStringBounds(label, g2d);
				int x = (startPoint.x+vertexPoint.x)/2;
				int y = (startPoint.y+vertexPoint.y)/2;
				// getStringBounds returns a negative y (the ascent above the baseline), so the
				// box's top sits above the midpoint, which serves as the baseline. Width gets 2
				// extra pixels of padding and height loses 2.
				bounds.setRect(x, y + bounds.getY(),
					bounds.getWidth() + 2,
					bounds.getHeight() - 2);
			}
			g2d.setColor(new Color(220, 220, 0));
			g2d.fill(bounds);
			g2d.setColor(Color.black);
			g2d.drawString(label, (float) bounds.getX() + 1, (float) (bounds.getY() + fontMetrics.getAscent() - 3));
		}

		if (AResource.verbose) Viewer.gestation = m + 1;
	}
}
