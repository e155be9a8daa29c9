package com.miroria.app.dicomview.measurement;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class EdgePairFinderTest
{
	/** Two bright lines, 4 pixels thick, with a dark band between them, as a translucency looks on a scan. */
	static BufferedImage band(int top, int bottom)
	{
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(40, 40, 40));
		g.fillRect(0, 0, 120, 120);
		g.setColor(new Color(230, 230, 230));
		g.fillRect(0, top - 4, 120, 4);
		g.fillRect(0, bottom, 120, 4);
		g.setColor(new Color(15, 15, 15));
		g.fillRect(0, top, 120, bottom - top);
		g.dispose();
		return image;
	}

	@Test
	public void findsTheDistanceBetweenTheTwoLines()
	{
		Point[] quad = { new Point(30, 30), new Point(90, 30), new Point(90, 95), new Point(30, 95) };
		for (int width : new int[] { 12, 20 })
		{
			EdgePairFinder finder = new EdgePairFinder();
			finder.configure(band(50, 50 + width), quad, false);
			// the lines are 4 pixels thick: their centres lie width + 4 apart
			assertEquals(width + 4, finder.getBestDistance(), 1.5);
			assertEquals(finder.getBestDistance(), finder.getClosestStart().distance(finder.getClosestEnd()), 0.01);
		}
	}
}
