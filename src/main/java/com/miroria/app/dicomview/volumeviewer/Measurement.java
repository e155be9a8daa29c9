package com.miroria.app.dicomview.volumeviewer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public interface Measurement
	{
	/**
 	 * Draws the measurement into the given graphics context
 	 */
	public void draw (Graphics2D g2d);
	
	/**
	 * Returns whether the point hits this measurement
 	 */
	public boolean hitTest (Point pt);
	
	public void setDisplayRectangle (Rectangle r);
	
	public Rectangle getDisplayRectangle ();
	
	public void moveRect (int x, int y);
	
	/**
	 * Returns the measurement specific label
	 */
	public String getLabel ();
	
	/**
	 * Iterates to the next value, if supported
	 */
	public boolean nextValue ();
	
	/**
	 * Returns the current measurement value
	 */
	public float getValue ();
	
	/**
	 * Returns the units for the measurement
	 */
	public String getUnits ();
	}
