package com.miroria.app.mainframe;

import com.miroria.app.mainframe.spline.Bezier;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JInternalFrame;

/**
 * Rebuilds the desktop's curve for its new size and keeps iconified
 * internal frames lined up along the bottom edge when the desktop is resized.
 */
class DesktopResizeAdapter extends ComponentAdapter
{
	final MainDesktop desktop;
	DesktopResizeAdapter(MainDesktop desktop)
	{
		this.desktop = desktop;
	}
	public void componentResized(ComponentEvent ce)
	{
		boolean bypass = MiroriaFrame.bypass;
		// the curve points are pairs of x and y factors of the desktop size
		Dimension newSize = desktop.getSize();
		desktop.curve = new Bezier();
		for (int index = 0; index < desktop.stepFactors.length;index++)
		{
			desktop.curve.addPoint ((int) (newSize.width * desktop.stepFactors[index++]),
				(int) (newSize.height*desktop.stepFactors[index]));
			if (bypass) break;
		}
		
		int allIconFrameWidth = 0;
		
		Rectangle currentBounds;
		JInternalFrame [] allFrames = desktop.getAllFrames();
		// move any iconified frames so they remain at the bottom of the screen.
		for (JInternalFrame jInternalFrame : allFrames)
		{
			if (bypass) return;
			if (jInternalFrame.isIcon())
			{
				currentBounds = jInternalFrame.getDesktopIcon().getBounds();
				jInternalFrame.getDesktopIcon().setLocation(allIconFrameWidth, (newSize.height - currentBounds.height));
				allIconFrameWidth += currentBounds.width;
			}
		}
		desktop.repaint();
	}
}
