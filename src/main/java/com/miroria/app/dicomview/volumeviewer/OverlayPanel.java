/*
 * Lays out three equal square views side by side, sized by the viewer's resolution. It paints the
 * slice images the viewer supplies into them, draws the intersection crosshair and a frame around
 * the selected view, and keeps measurements bound to that view. The rectangles stay null until
 * setDisplayMode runs, and painting draws the selected one unconditionally, so setDisplayMode must
 * come first. Export paints the whole panel shifted so that only the selected view lands in the
 * output image.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.vecmath.Vector3f;

/**
 * The three orthogonal slices through the intersection point of the volume (XY, ZY and XZ),
 * with the lines where the other two slices cut each one. The selected view is framed.
 */
class OverlayPanel extends ImageCanvas
{
	Rectangle mainRect, secondRect, thirdRect;
	/**
	 * Slots 0 to 2 hold the XY, ZY and XZ images, in the order of the three rectangles.
	 */
	final BufferedImage[] images = new BufferedImage[3];
	boolean active;
	Point mouseStart, mouseEnd;

	OverlayPanel(Viewer viewer)
	{
		super(viewer);
		ViewMouseAdapter adapter = new ViewMouseAdapter(this);
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
		addMouseWheelListener(adapter);
	}

	void setDisplayMode()
	{
		int size = viewer.getResolution();
		// At the default resolution 256, the views start at x 4, 264 and 524, each 256 pixels
		// square, with a 4 pixel gap.
		mainRect = new Rectangle(4, 4, size, size);
		secondRect = new Rectangle(8 + size, 4, size, size);
		thirdRect = new Rectangle(12 + 2 * size, 4, size, size);
	}

	public Rectangle getSelectedRectangle()
	{
		// Any mode other than 2 or 3 falls back to the first view.
		return viewer.mode == 2 ? secondRect : viewer.mode == 3 ? thirdRect : mainRect;
	}

	/** Index 1 to 3 sets the XY, ZY and XZ slice. */
	public void setBufferedImage(int index, BufferedImage image)
	{
		if (index >= 1 && index <= 3)
			images[index - 1] = image;
	}

	public boolean inImage(Point point)
	{
		return getSelectedRectangle().contains(point);
	}

	public void addMeasurement(Measurement measurement)
	{
		measurements.add(measurement);
		// The measurement is placed in the view selected at the time it is added.
		measurement.setDisplayRectangle(getSelectedRectangle());
		repaint();
	}

	/** The selected view changed: the measurements belong to the previous one. */
	void selectionChanged()
	{
		resetMeasurements();
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.black);
		g2.fillRect(0, 0, getWidth(), getHeight());
		Rectangle[] rects = { mainRect, secondRect, thirdRect };
		// A view whose image is still null stays black from the fill above.
		for (int i = 0; i < 3; i++)
			if (images[i] != null)
				g2.drawImage(images[i], rects[i].x, rects[i].y, rects[i].width, rects[i].height, null);
		if (viewer.view != null && !viewer.hideOverlay)
		{
			Vector3f p = viewer.view.getIntersection();
			g2.setStroke(new BasicStroke(0.5f));
			g2.setColor(Color.yellow);
			cross(g2, mainRect, p.x, p.y);
			cross(g2, secondRect, p.z, p.y);
			cross(g2, thirdRect, p.x, p.z);
		}
		g2.setColor(Color.white);
		g2.draw(getSelectedRectangle());
		for (Measurement m : measurements)
			m.draw(g2);
	}

	private static void cross(Graphics2D g2, Rectangle r, float fx, float fy)
	{
		// Intersection coordinates are fractions of the view: 0.5 on a 256 wide view at x 4 puts
		// the vertical line at 4 + 128 = 132.
		int x = r.x + Math.round(fx * r.width);
		int y = r.y + Math.round(fy * r.height);
		g2.drawLine(x, r.y, x, r.y + r.height);
		g2.drawLine(r.x, y, r.x + r.width, y);
	}

	public void export(File file, String format) throws Exception
	{
		Rectangle r = getSelectedRectangle();
		BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(-r.x, -r.y);
		// After the translation the selected view's corner is at 0,0, so the other views fall
		// outside the image and are clipped; measurements and overlay are included.
		paintComponent(g);
		g.dispose();
		ImageIO.write(image, format, file);
	}
}
