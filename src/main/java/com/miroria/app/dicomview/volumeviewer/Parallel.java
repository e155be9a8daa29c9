package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.vecmath.Vector2f;

/**
 * Represents the parallel measurement
 */
public class Parallel extends AbstractMeasurement
	{
	/**
	 * The starting-point of this line
	 */
	final Point firstPoint;
	
	/** 
	 * The ending-point of this line
	 */
	final Point secondPoint;
	
	/**
	 * The reference point to set from the axis created with the first and second points.
	 */
	final Point thirdPoint;
	
	/**
	 * The units for the measure
	 */
	final String units;

	/**
	 * The computed measurement value
	 */
	final float value;
		
	/**
	 * Construct with the specified starting and ending points. Also specify the computed value and units
	 */
	public Parallel (Point firstPoint, Point secondPoint, Point thirdPoint, String label, float value, String units) 
		{
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
		this.thirdPoint = thirdPoint;
		this.label = label;
		this.value = value;
		this.units = units;		
		}

	/**
	 * Draws the parallel lines and the label
	 */
	public void draw (Graphics2D g) 
		{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor (Color.yellow);
		g.setStroke (Tool.dashStroke);
		
		double m = 0.0d;
		
		Rectangle r = getDisplayRectangle ();
		g.setClip (r);
		
		if (firstPoint.y == secondPoint.y) 
			{
			
			g.drawLine (r.x + 1, firstPoint.y, r.x + r.width - 2, firstPoint.y); 
			}
		else
			if (firstPoint.x == secondPoint.x)
				{
				g.drawLine (firstPoint.x, r.y + 1, firstPoint.x, r.y + r.height - 2);
				m = Float.POSITIVE_INFINITY;
				}
		else
			{
			m = (double) (firstPoint.y - secondPoint.y) / ((double) firstPoint.x - (double) secondPoint.x);	
			int y1 = (int) (secondPoint.y - ((double) secondPoint.x - r.x) * m);
			int y2 = (int) (secondPoint.y - ((double) secondPoint.x - r.x - (double) r.width) * m);
			g.drawLine (r.x, y1, r.x + r.width, y2);			
			}
			
		if (m == 0.0d)
	 		{
	 		// line is horizontal
	 		if (thirdPoint.y != firstPoint.y)
		 		{
		 		g.drawLine (r.x + 1, thirdPoint.y, r.x + r.width - 2, thirdPoint.y);
		 		g.drawLine (thirdPoint.x, thirdPoint.y, thirdPoint.x, secondPoint.y);
		 		}
	 		}
	 	else if (Double.isInfinite (m))
	 		{
	 		// line is vertical
	 		if (thirdPoint.x != firstPoint.x)
				{
				g.drawLine (thirdPoint.x, r.y + 1, thirdPoint.x, r.y + r.height - 2);
	 			g.drawLine (thirdPoint.x, thirdPoint.y, secondPoint.x, thirdPoint.y);
				}
	 		}
	 	else
	 		{
	 		// if not horizontal or vertical then slope is finite and != 0
	 		int d1 = (int) (thirdPoint.y - ((double) thirdPoint.x - r.x) * m);
		 	int d2 = (int) (thirdPoint.y - ((double) thirdPoint.x - r.x - (double) r.width) * m);
		 	g.drawLine (r.x, d1, r.x + r.width, d2);
			// we now have the third-parallel line	 	
			Vector2f primaryLineVector = new Vector2f ((float) (secondPoint.x - firstPoint.x), (float) (secondPoint.y - firstPoint.y));	 	
	 		primaryLineVector.normalize ();
	 		
	 		Vector2f thirdLineVector = new Vector2f ((float) (thirdPoint.x - firstPoint.x), (float) (thirdPoint.y - firstPoint.y));	 		
	 		primaryLineVector.scale (primaryLineVector.dot (thirdLineVector));	
	 		
	 		Vector2f thirdPerpendicularVector = new Vector2f (thirdLineVector);
	 		thirdPerpendicularVector.sub (primaryLineVector);
	 		// switch vector
	 		thirdPerpendicularVector.scaleAdd (-1.0f, thirdLineVector);
	 		// add back terminal point of primary line
	 		thirdPerpendicularVector.add (new Vector2f ((float) firstPoint.x, (float) firstPoint.y));
	 		
	 		int mx = Math.round (thirdPerpendicularVector.x);
	 		int my = Math.round (thirdPerpendicularVector.y);
	 		
	 		g.drawLine (thirdPoint.x, thirdPoint.y, mx, my);	 		
	 		}
		
		// Draw the label at the midpoint
		g.setClip (null); // clip not required for label
		g.setFont (labelFont);
		FontMetrics fm = g.getFontMetrics ();
		if(bounds == null)
			{
			bounds = fm.getStringBounds (label, g);
			int mx = (firstPoint.x + thirdPoint.x)/2;
			int my = (firstPoint.y + thirdPoint.y)/2;
			bounds.setRect (mx , bounds.getY() + my, bounds.getWidth () + 2, bounds.getHeight () - 2);
			}
		
		g.setColor (new Color (220, 220, 0));
		g.fill (bounds);
		g.setColor (Color.black);
		g.drawString (label, (float)bounds.getX () + 1, (float)(bounds.getY () + fm.getAscent () - 3));
		}

	/**
	 * Returns the computed measurement value. 
	 */
	public float getValue () 
		{
		return value;
		}
	
	/**
	 * Returns the units for the value
	 */
	public String getUnits () 
		{
		if (units == null)
			return "";
			
		return units;
		}
	}
