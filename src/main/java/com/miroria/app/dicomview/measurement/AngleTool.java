/*
 * Lets the user measure an angle with three left clicks on the viewport: start point, vertex, then
 * end point, tracked by a click phase that mousePressed advances and the move and drag handlers
 * follow with a live preview. Points are held in image coordinates and converted to viewport
 * coordinates only for painting. In mode 0 the preview is painted in XOR mode, so redraw is called
 * once before and once after each point change to erase and then repaint it. The third click
 * computes the angle between the two arms and adds an Angle measurement to the viewport.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AngleTool extends MeasurementTool {

	/**
	 * Click phase: 0 waits for the first point, 1 makes the vertex follow the mouse, 2 makes the
	 * end point follow it; mousePressed advances it and returns it to 0 after the third click.
	 */
	int state = 0;
	Point startPoint = null;
	Point vertex = null;
	Point endPoint = null;
	/**
	 * NaN until a third click completes a measurement on a calibrated target, then the absolute
	 * difference of the two arm directions in degrees.
	 */
	double angleDegrees = Double.NaN;

	private static final String iconPath;

	static {
		char[] chars = "".toCharArray();
		int keyIndex = 0;
		// XOR-decode; a string of one character skips the first bounds check
		for (int checkBounds = (chars.length != 1) ? 1 : 0; checkBounds == 0
				|| keyIndex < chars.length; ++keyIndex) {
			// Each character is XORed with the repeating five-entry key from ch, so position 7
			// uses the same key as position 2.
			chars[keyIndex] = (char) (chars[keyIndex] ^ ch(keyIndex));
			checkBounds = 1;
		}

		String deobfuscated = new String(chars).intern();

		iconPath = deobfuscated;
	}

	public AngleTool() {
		cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void activate(DCMViewport broi) {
		super.activate(broi);
		state = 0;
		startPoint = null;
		vertex = null;
		endPoint = null;
		angleDegrees = Double.NaN;
	}

	@Override
	public Icon getIcon() {
		// getResource resolves a relative path against this class's package, so the decoded path
		// must name a resource on the classpath.
		return new ImageIcon(getClass().getResource(iconPath));
	}

	@Override
	public void mousePressed(MouseEvent me) {

		// Any other button during an unfinished measurement cancels it; this redraw XORs the
		// preview a second time, wiping it from the screen before the phase resets.
		if ((me.getButton() != MouseEvent.BUTTON1) && (state != 0)) {
			redraw();
			state = 0;
			return;
		}

		// Also ignores presses that another listener has already consumed.
		if (me.getButton() != MouseEvent.BUTTON1
				|| me.isConsumed() == true)
			return;

		if (state == 0) {
			// A measurement cannot start on an uncalibrated target; the viewport's calibration
			// runs instead and the click places no point.
			if (!target.isCalibrated()) {
				viewport.doCalibration();
				return;
			}

			this.startPoint = toImagePoint(me.getPoint());

			// The vertex starts as a copy of the start point so the first preview redraw has a
			// non-null vertex to draw to.
			vertex = new Point(this.startPoint);
			endPoint = null;
			state = 1;

			redraw();
			return;
		}

		if (state == 1) {
			// Erase the preview at the old position before moving the vertex, then paint it again
			// at the new one.
			redraw();
			vertex = toImagePoint(me.getPoint());

			endPoint = new Point(vertex);

			state = 2;

			redraw();

			me.consume();
			return;
		}

		if (state != 2)
			return;

		redraw();
		endPoint = toImagePoint(me.getPoint());

		state = 0;
		// The phase is already back to 0, so an uncalibrated target ends the gesture without
		// storing a measurement.
		if (!target.isCalibrated()) {
			me.consume();
			return;
		}

		// Read and store angle
		viewport.transformPoint(this.startPoint);
		viewport.transformPoint(vertex);
		viewport.transformPoint(endPoint);

		// Arm y differences are taken as vertex minus point so that upward on screen counts as
		// positive.
		int arm1y = vertex.y - this.startPoint.y;
		int arm1x = this.startPoint.x - vertex.x;

		double line1Angle = Math.atan(((double) arm1y / (double) arm1x));

		int arm2y = vertex.y - endPoint.y;
		int arm2x = endPoint.x - vertex.x;

		double line2Angle = Math.atan(((double) arm2y / (double) arm2x));

		line1Angle = (line1Angle * 180) / Math.PI;
		if (Measurement.mode == 0) {
			// atan only covers -90 to 90 degrees, so an arm pointing left gets 180 added. Example:
			// a start 10 left of the vertex gives atan(-0.0) = 0, then 180; an end 10 right and 10
			// up gives 45, so the stored angle is |45 - 180| = 135.
			if ((arm1x < 0) && (arm1y >= 0)) {
				line1Angle += 180;
			} else if ((arm1x < 0) && (arm1y < 0)) {
				line1Angle += 180;
			}
		}

		line2Angle = (line2Angle * 180) / Math.PI;
		if (Measurement.mode == 0) {
			if ((arm2x < 0) && (arm2y >= 0)) {
				line2Angle += 180;
			} else if ((arm2x < 0) && (arm2y < 0)) {
				line2Angle += 180;
			}
		}

		// Not folded into 0 to 180, so the stored value can lie anywhere from 0 up to below 360.
		angleDegrees = Math.abs(line2Angle - line1Angle);
		addToViewport(new Angle(target
				.getMeasurementTargetID(), this.startPoint,
				vertex, endPoint, angleDegrees));

		me.consume();
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		// In mode 0 there is no preview to update while idle.
		if (Measurement.mode == 0 && state == 0)
			return;

		redraw();

		if (state == 1)
			vertex = toImagePoint(me.getPoint());

		if (state == 2)
			endPoint = toImagePoint(me.getPoint());
		redraw();
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		if (Measurement.mode == 0 && state == 0)
			return;

		redraw();

		if (state == 1)
			vertex = toImagePoint(me.getPoint());

		if (state == 2)
			endPoint = toImagePoint(me.getPoint());
		redraw();
	}

	/**
	 * In mode 0 this paints with XOR against white, so two calls with the same points restore the
	 * original pixels; every point change is therefore bracketed by two calls.
	 */
	void redraw() {
		Graphics2D g = (Graphics2D) viewport.getGraphics();
		if (Measurement.mode == 0) {
			g.setXORMode(Color.white);

			// the arc is only drawn when neither arm is vertical
			if ((endPoint != null)
					&& (endPoint.x != vertex.x)
					&& (this.startPoint.x != vertex.x)) {
				// Stored points are image coordinates and are converted to viewport coordinates
				// only for drawing.
				Point p1 = toViewportPoint(this.startPoint);
				Point p2 = toViewportPoint(vertex);
				Point p3 = toViewportPoint(endPoint);
				// Draw lines

				g.drawLine(p1.x, p1.y, p2.x, p2.y);

				// draw second arm with hash markers at both ends
				g.draw(buildMarkerShape(p2, p3));

				int arm1y = vertex.y - this.startPoint.y;
				int arm1x = this.startPoint.x - vertex.x;

				double line1Angle = Math.atan(((double) arm1y / (double) arm1x));

				int arm2y = vertex.y - endPoint.y;
				int arm2x = endPoint.x - vertex.x;

				double line2Angle = Math.atan(((double) arm2y / (double) arm2x));

				// Convert line angles to degrees
				line1Angle = (line1Angle * 180) / Math.PI;
				if (Measurement.mode == 0) {
					if ((arm1x < 0) && (arm1y >= 0)) {
						line1Angle += 180;
					} else if ((arm1x < 0) && (arm1y < 0)) {
						line1Angle += 180;
					}

					line2Angle = (line2Angle * 180) / Math.PI;
					if ((arm2x < 0) && (arm2y >= 0)) {
						line2Angle += 180;
					} else if ((arm2x < 0) && (arm2y < 0)) {
						line2Angle += 180;
					}

					// Normalise both directions into 0 to 360 before subtracting.
					if ((line1Angle < 0)) {
						line1Angle += 360;
					}

					if ((line2Angle < 0)) {
						line2Angle += 360;
					}

					// get arc angle
					line2Angle = (line2Angle - line1Angle);
					// Fold the sweep into -180 to 180 so the arc covers the smaller angle.
					// Example: line1 350 and line2 10 give -340, which becomes 20, sweeping from
					// 350 through 0 to 10.
					if (Math.abs(line2Angle) > 180) {
						if ((line2Angle > 0)) {
							line2Angle -= 360;
						} else {
							line2Angle += 360;
						}
					}
				}

				// Arc2D takes degrees counterclockwise from the positive x axis with 90 pointing
				// up on screen, matching the flipped y arms; the 32 by 32 box gives a radius-16
				// arc centred on the vertex.
				Arc2D a2 = new Arc2D.Double(p2.x - 16, p2.y - 16, 32, 32,
						line1Angle, line2Angle, Arc2D.OPEN);

				g.draw(a2);

				// In mode 0 the full preview is done here; the line below draws only the first arm
				// with markers, used before the end point exists or when an arm is vertical.
				if (Measurement.mode == 0) {
					return;
				}
			}
		}

		g.draw(buildMarkerShape(toViewportPoint(this.startPoint), toViewportPoint(vertex)));
	}

	/**
	 * Build a hashline-style Shape for the given points
	 */
	Shape buildMarkerShape(Point p1, Point p2) {
		// he is half the length of each cross stroke, so every marker spans 10 pixels each way.
		final int he = 5;
		GeneralPath gp1 = new GeneralPath();
		gp1.moveTo((float) p1.getX() - he, (float) p1.getY());
		gp1.lineTo((float) p1.getX() + he, (float) p1.getY());
		gp1.moveTo((float) p1.getX(), (float) p1.getY() - he);
		gp1.lineTo((float) p1.getX(), (float) p1.getY() + he);

		gp1.moveTo((float) p1.getX(), (float) p1.getY());
		gp1.lineTo((float) p2.getX(), (float) p2.getY());

		gp1.moveTo((float) p2.getX() - he, (float) p2.getY());
		gp1.lineTo((float) p2.getX() + he, (float) p2.getY());
		gp1.moveTo((float) p2.getX(), (float) p2.getY() - he);
		gp1.lineTo((float) p2.getX(), (float) p2.getY() + he);
		return gp1;
	}

	private static char ch(int i) {
		// The loop never repeats: each case returns, giving one of five fixed key characters for i
		// modulo 5.
		while (true) {
			switch (i % 5) {
			case 0: {
				return 'P';
			}
			case 1: {
				return 2;
			}
			case 2: {
				return ';';
			}
			case 3: {
				return 'q';
			}
			default: {
				return '\t';
			}
			}
		}
	}
}
