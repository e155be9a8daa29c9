package com.miroria.app.mainframe.spline;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * A Bezier curve through a list of control points. The main desktop lays its
 * menu items out along the curve, and in its edit mode the points may be
 * added, selected, dragged and removed with the mouse.
 */
public class Bezier
{
	private static final int HANDLE = 4;
	private final ArrayList<Point> points = new ArrayList<Point>();
	private int selected = -1;

	public Bezier()
	{
	}

	/** Adds a control point at the end of the curve and selects it. */
	public void addPoint(int x, int y)
	{
		points.add(new Point(x, y));
		selected = points.size() - 1;
	}

	/** Moves the selected control point. */
	public void setPoint(int x, int y)
	{
		if(selected >= 0)
		{
			points.get(selected).setLocation(x, y);
		}
	}

	/** Selects the control point near the given location and returns its index, or -1. */
	public int selectPoint(int x, int y)
	{
		selected = -1;
		for(int index = 0; index < points.size(); index++)
		{
			Point point = points.get(index);
			if(Math.abs(point.x - x) <= HANDLE && Math.abs(point.y - y) <= HANDLE)
			{
				selected = index;
				break;
			}
		}
		return selected;
	}

	/** Removes the selected control point. */
	public void removePoint()
	{
		if(selected >= 0 && selected < points.size())
		{
			points.remove(selected);
		}
		selected = -1;
	}

	public Point[] getPoints()
	{
		Point[] copy = new Point[points.size()];
		for(int index = 0; index < copy.length; index++)
		{
			copy[index] = new Point(points.get(index));
		}
		return copy;
	}

	/**
	 * Returns the given number of points along the curve, from its first
	 * control point to its last, at equal steps of the curve parameter.
	 */
	public Polygon getSteps(int steps)
	{
		Polygon polygon = new Polygon();
		int count = points.size();
		if(count == 0)
		{
			return polygon;
		}
		double[] xs = new double[count];
		double[] ys = new double[count];
		for(int step = 0; step < steps; step++)
		{
			double t = steps > 1 ? (double)step / (steps - 1) : 0.0;
			for(int index = 0; index < count; index++)
			{
				xs[index] = points.get(index).x;
				ys[index] = points.get(index).y;
			}
			// de Casteljau: repeated linear interpolation of the control polygon
			for(int level = count - 1; level > 0; level--)
			{
				for(int index = 0; index < level; index++)
				{
					xs[index] = xs[index] + (xs[index + 1] - xs[index]) * t;
					ys[index] = ys[index] + (ys[index + 1] - ys[index]) * t;
				}
			}
			polygon.addPoint((int)Math.round(xs[0]), (int)Math.round(ys[0]));
		}
		return polygon;
	}

	/** Paints the control polygon, its handles and the curve. */
	public void paint(Graphics g)
	{
		Color color = g.getColor();
		g.setColor(Color.lightGray);
		for(int index = 1; index < points.size(); index++)
		{
			Point a = points.get(index - 1);
			Point b = points.get(index);
			g.drawLine(a.x, a.y, b.x, b.y);
		}
		for(int index = 0; index < points.size(); index++)
		{
			Point point = points.get(index);
			g.setColor(index == selected ? Color.red : Color.blue);
			g.drawRect(point.x - HANDLE, point.y - HANDLE, 2 * HANDLE, 2 * HANDLE);
		}
		g.setColor(Color.black);
		Polygon curve = getSteps(50);
		g.drawPolyline(curve.xpoints, curve.ypoints, curve.npoints);
		g.setColor(color);
	}
}
