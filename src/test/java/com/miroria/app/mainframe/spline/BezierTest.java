package com.miroria.app.mainframe.spline;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Polygon;

import org.junit.Test;

public class BezierTest
{
	/** The steps run from the first control point to the last along the cubic curve. */
	@Test
	public void stepsFollowTheCurve()
	{
		Bezier curve = new Bezier();
		curve.addPoint(0, 0);
		curve.addPoint(0, 300);
		curve.addPoint(300, 300);
		curve.addPoint(300, 0);
		Polygon steps = curve.getSteps(3);
		assertEquals(3, steps.npoints);
		assertEquals(new Point(0, 0), new Point(steps.xpoints[0], steps.ypoints[0]));
		// B(1/2) = (P0 + 3 P1 + 3 P2 + P3) / 8
		assertEquals(new Point(150, 225), new Point(steps.xpoints[1], steps.ypoints[1]));
		assertEquals(new Point(300, 0), new Point(steps.xpoints[2], steps.ypoints[2]));
	}

	/** A point is picked near its handle, dragged, and removed; a miss selects nothing. */
	@Test
	public void editsTheSelectedPoint()
	{
		Bezier curve = new Bezier();
		curve.addPoint(10, 10);
		curve.addPoint(100, 100);
		assertEquals(-1, curve.selectPoint(50, 50));
		curve.setPoint(70, 70);
		assertEquals(new Point(100, 100), curve.getPoints()[1]);
		assertEquals(0, curve.selectPoint(12, 8));
		curve.setPoint(20, 30);
		assertEquals(new Point(20, 30), curve.getPoints()[0]);
		curve.removePoint();
		assertEquals(1, curve.getPoints().length);
		assertEquals(new Point(100, 100), curve.getPoints()[0]);
	}
}
