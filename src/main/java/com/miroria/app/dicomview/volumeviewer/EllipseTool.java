package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * This tool draws an ellipse on the screen: two clicks define the major axis,
 * moving the mouse defines the minor axis and a third click adds the measurement.
 */

public class EllipseTool extends Tool
	{
	
	int state; // 0 -> initial, 1 -> first point set, 2 -> major axis defined
	int firstAxis, secondAxis;
	double tiltAngle, ellipseArea;
	Point startPoint;
	Point endPoint;
	Point savedStartPoint;

	Point savedEndPoint;
	private static final String defaultLabel;

	static
		{
		// the default label is stored XOR-encoded
		char[] chars = "".toCharArray ();
		for (int index = 0; index < chars.length; index++)
			{
			int key;
			switch (index % 5)
				{
				case 0:
					key = 31;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 77;
					break;
				}
			chars[index] = (char) (chars[index] ^ key);
			}
		defaultLabel = new String (chars).intern ();
		}
	
	public EllipseTool (ImageCanvas view) 
		{
		super (view);
		state = 0;
		savedStartPoint = null;
		savedEndPoint = null;
		ellipseArea = Double.NaN;
		}

	public void activate ()
		{
		super.activate ();
		state = 0;
		startPoint = null;
		endPoint = null;
		ellipseArea = Double.NaN;
		}

	public void mousePressed (MouseEvent e)
		{
		if (view.hasSelectedMeasurement () == true) // if selected elipse do nothing
			return;
		if (e.getButton () == MouseEvent.BUTTON2 || e.getButton () == MouseEvent.BUTTON3) // step back
			{
			if (state == 2)
				{
				draw ();
				state = 1;
				startPoint = savedStartPoint;
				endPoint = savedEndPoint;
				try
					{
					Robot robot = new Robot ();
					
					Point temp = new Point (endPoint);
					SwingUtilities.convertPointToScreen (temp, view);
					robot.mouseMove (temp.x, temp.y);
					} 
					catch (Exception error)
					{
					}
				draw ();
				return;
				} 
			if (state != 1)
				return;
			view.repaint ();
			state = 0;
			return;
			}
		if (e.getButton () != MouseEvent.BUTTON1)
			return;
		if (e.isConsumed () == true)
			return;
		if (state == 0)
			{
			startPoint = e.getPoint (); // save mouse position
			endPoint = new Point (startPoint);
			state = 1;
			draw ();
			return;
			} 
		if (state == 1)
			{
			draw ();
			savedStartPoint = new Point (startPoint);
			savedEndPoint = new Point (endPoint);
			endPoint = e.getPoint ();
			int dx = endPoint.x - startPoint.x;
			int dy = endPoint.y - startPoint.y;
			if ((dx == 0) && (dy == 0)) // not dragged but clicked => return
				{
				draw ();
				return;
				}
			state = 2;
			secondAxis = firstAxis = (int) Math.sqrt ((double) (dx * dx + dy * dy)); // both axes with length of dash
			tiltAngle = Math.atan ((double) dy / (double) dx); // major axis slope
			startPoint.x = (startPoint.x + endPoint.x) / 2; // auto move to center of line
			startPoint.y = (startPoint.y + endPoint.y) / 2;
			dx = (int) (firstAxis / 2 * Math.sin (tiltAngle)); // move arrow to end of axis
			dy = (int) (firstAxis / 2 * Math.cos (tiltAngle)); // move arrow to end of axis
			endPoint.x = startPoint.x + dx;
			endPoint.y = startPoint.y - dy;
			try
				{
				Robot robot = new Robot ();
				
				Point temp = new Point (endPoint); // convert from image canvas coordinate system to screen coordinate system
				SwingUtilities.convertPointToScreen (temp, view);
				robot.mouseMove (temp.x, temp.y);
				} 
				catch (Exception error)
				{
				}
			draw ();
			e.consume ();
			return;
			}
		draw ();
		state = 0; // set as selected elipse
		double major = view.pix2mm (firstAxis / 2.0F) * 1.0;
		double minor = view.pix2mm (secondAxis / 2.0F) * 1.0;
		// approximation of the ellipse circumference from its semi-axes
		ellipseArea = Math.PI * (3 * major + 3 * minor - Math.sqrt ((major + 3 * minor) * (minor + 3 * major)));
		String theLabel = view.getMeasurementLabel();
		if(theLabel == null)
			theLabel = defaultLabel;
		view.addMeasurement (new Ellipse (startPoint, firstAxis, secondAxis, tiltAngle, (float) ellipseArea, theLabel));
		e.consume ();
		}

	public void mouseDragged (MouseEvent e)
		{
		if (view.hasSelectedMeasurement () == false) // if new elipse
			{
			Point point = e.getPoint ();
			if (view.getSelectedRectangle ().contains (point) == false)
				return;
			if (state == 1)
				{
				draw (); // remove last drawn
				endPoint = point;
				draw (); // paint new ellipse
				return;
				}
			if (state != 2)
				return;
			draw ();
			int dx = point.x - startPoint.x;
			int dy = point.y - startPoint.y;
			secondAxis = 2 * (int) Math.sqrt ((double) (dx * dx + dy * dy)); // from center to point
			draw ();
			}
		}

	public void mouseMoved (MouseEvent e)
		{
		if (view.hasSelectedMeasurement () == false) // if new ellipse
			{
			Point point = e.getPoint ();
			if (view.inImage (point) == true)
				view.setCursor (cursor);
				else
				view.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR)); // if outside of image no ellipse cursor

			if (view.getSelectedRectangle ().contains (point) == false)
				return;
			if (state == 1)
				{
				draw (); // remove last drawn ellipse
				endPoint = point;
				draw (); // paint new ellipse
				return;
				}
			if (state != 2)
				return;
			draw ();
			int dx = point.x - startPoint.x;
			int dy = point.y - startPoint.y;
			secondAxis = 2 * (int) Math.sqrt ((double) (dx * dx + dy * dy)); // from center to point
			draw ();
			}
		}

	void draw ()
		{
		Graphics2D g = (Graphics2D) view.getGraphics ();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (state == 1) // first point set
			{
			g.setColor (Color.green);

			drawCrosshair (g, startPoint); // draw green cross

			g.setColor (Color.black);
			g.setXORMode (Color.green);
			g.setStroke (dashStroke);
			g.drawLine (startPoint.x, startPoint.y, endPoint.x, endPoint.y); // from first point to mouse position
			return;
			} 
			else
			if (state == 2) // major axis defined
				{
				g.setXORMode (Color.green);
				} else
				return;

		g.translate (startPoint.x, startPoint.y); // rotate around 0,0 in origional coordinate
		g.rotate (tiltAngle); // system
		Point pt = new Point (firstAxis, secondAxis);
		g.setStroke (dashStroke);
		g.drawOval (-pt.x / 2, -pt.y / 2, pt.x, pt.y);

		g.rotate (-tiltAngle);
		g.translate (-startPoint.x, -startPoint.y);
		}
	}
