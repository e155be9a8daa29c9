/*
 * Lets the user measure a straight line on a viewport with two left-button presses. The first
 * press sets the start point, mouse motion moves the end point while an XOR rubber band is
 * redrawn, and the second press computes the scaled length and adds a Distance. The dragging flag
 * ties the handlers together, and activate clears it and both points. Points are kept in image
 * coordinates and converted to viewport coordinates only to draw the band.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DistanceTool extends MeasurementTool
{
	boolean dragging = false;
	Point start = null;
	Point end = null;
	/**
	 * Last computed length; NaN until a measurement completes, and reset by activate.
	 */
	double length = Double.NaN;
	private static final String[] strings;

	// the string table is stored XOR-encoded and decoded once on class load
	static
	{
		String[] encoded = { "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			strings[n] = decode(encoded[n]);
		}
	}

	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int n = 0;
		while (n < chars.length)
		{
			int key;
			switch (n % 5)
			{
				case 0:
					key = 124;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 77;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
			n++;
		}
		return new String(chars).intern();
	}

	public DistanceTool()
	{
		cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}


	@Override
	public void activate(DCMViewport viewport)
	{
		super.activate(viewport);
		dragging = false;
		start = null;
		end = null;
		length = Double.NaN;
	}

	@Override
	public Icon getIcon()
	{
		return new ImageIcon(getClass().getResource(strings[0]));
	}


	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(dragging)
		{
			// In XOR mode, drawing the same shape twice restores the pixels. The first call erases
			// the old band and the second draws the new one, so the order must stay erase, update,
			// draw.
			drawRubberBand();
			end = toImagePoint(e.getPoint());
			drawRubberBand();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(dragging)
		{
			drawRubberBand();
			end = toImagePoint(e.getPoint());
			drawRubberBand();
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if(e.getButton() != MouseEvent.BUTTON1)
		{
			// any other button cancels a measurement in progress
			if(dragging)
			{
				// Redrawing the current band erases it before the measurement is dropped.
				drawRubberBand();
				dragging = false;
			}
			return;
		}

		if(e.isConsumed())
		{
			// reject this one
			return;
		}

		if(!dragging)
		{
			// Without calibration the press opens calibration instead, so no measurement can start
			// unscaled.
			if(!viewport.isCalibrated())
			{
				viewport.doCalibration();
				return;
			}
			start = toImagePoint(e.getPoint());
			end = start;
			dragging = true;
			drawRubberBand();
			return;
		}

		// stopped dragging
		drawRubberBand();
		dragging = false;

		// create new measurement
		if(viewport.isCalibrated())
		{
			// transform the end points before measuring
			viewport.transformPoint(start);
			viewport.transformPoint(end);

			// Each axis is scaled separately before Pythagoras: a 30 by 40 pixel span at 0.5 per
			// pixel on both axes gives sqrt(15² + 20²) = 25.
			length = (Math.abs(start.x - end.x) * viewport.getMMPerPixelX());
			length *= length;
			double dist = (Math.abs(start.y - end.y) * viewport.getMMPerPixelY());
			dist *= dist;
			length += dist;
			length = Math.sqrt(length);

			addToViewport(new Distance(viewport.getMeasurementTargetID(), start, end,
						length, strings[1], null));
			// Marks the press as handled, so code that tests isConsumed, as this method does,
			// ignores it.
			e.consume();
		}
		else
		{
			e.consume();
		}
	}

	void drawRubberBand()
	{
		Graphics2D g2 = (Graphics2D) viewport.getGraphics();
		g2.setXORMode(Color.white);
		g2.draw(buildMeasureShape(toViewportPoint(start), toViewportPoint(end)));
	}

	/**
	 * Builds a 10-pixel cross at each end joined by the line, all in the viewport coordinates it
	 * is given.
	 */
	Shape buildMeasureShape(Point start, Point end)
	{
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) start.getX() - 5, (float) start.getY());
		gp.lineTo((float) start.getX() + 5, (float) start.getY());
		gp.moveTo((float) start.getX(), (float) start.getY() - 5);
		gp.lineTo((float) start.getX(), (float) start.getY() + 5);
		gp.moveTo((float) start.getX(), (float) start.getY());
		gp.lineTo((float) end.getX(), (float) end.getY());
		gp.moveTo((float) end.getX() - 5, (float) end.getY());
		gp.lineTo((float) end.getX() + 5, (float) end.getY());
		gp.moveTo((float) end.getX(), (float) end.getY() - 5);
		gp.lineTo((float) end.getX(), (float) end.getY() + 5);
		return gp;
	}
}
