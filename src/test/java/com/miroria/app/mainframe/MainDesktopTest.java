package com.miroria.app.mainframe;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Polygon;
import java.awt.Rectangle;

import org.junit.Test;

public class MainDesktopTest
{
	/** The items of a screen lie along the desktop's curve, evenly spaced, at their image size or scaled down. */
	@Test
	public void itemBoundsFollowTheCurve() throws Exception
	{
		// the desktop rebuilds its curve on the event thread when it is resized: measure it there too
		EventQueue.invokeAndWait(MainDesktopTest::checkItemBounds);
	}

	private static void checkItemBounds()
	{
		MainDesktop desktop = new MainDesktop(null);
		desktop.items = MainScreen.OBSTETRIC.getItems();
		desktop.setSize(1000, 800);
		new DesktopResizeAdapter(desktop).componentResized(null);
		Polygon steps = desktop.curve.getSteps(8);
		int stepSize = steps.ypoints[3] - steps.ypoints[2];
		int size = MainMenuItem.IMAGE_SIZE;
		for(int index = 0; index < desktop.items.length; index++)
		{
			Rectangle bounds = desktop.getItemBounds(index);
			assertEquals(steps.xpoints[index] - size, bounds.x);
			assertEquals(steps.ypoints[0] + index * stepSize, bounds.y);
			int height = stepSize > size - 8 ? size : stepSize - 4;
			assertEquals(height, bounds.height);
		}
		// a smaller desktop brings the steps closer than the images: they are scaled down
		desktop.setSize(300, 200);
		new DesktopResizeAdapter(desktop).componentResized(null);
		steps = desktop.curve.getSteps(8);
		stepSize = steps.ypoints[3] - steps.ypoints[2];
		Rectangle scaled = desktop.getItemBounds(1);
		assertEquals(stepSize - 4, scaled.height);
		assertEquals(size * (stepSize - 4) / size, scaled.width);
	}
}
