package com.miroria.api.drawing2.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Collection of static drawing and icon helper functions.
 */
public class DrawUtil {

	public static BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
	   BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 2.0f, 4.0f }, 0.0f);

	public static Icon createUnselectedIcon(Icon icon, Component component) {

		final BufferedImage image=new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),BufferedImage.TYPE_INT_RGB);

		final Graphics2D g = image.createGraphics();

		// Fill background
		g.setColor(component.getBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		icon.paintIcon(null, g, 0, 0);

		Icon unselectedIcon = new ImageIcon(image);

		g.dispose();

		return unselectedIcon;
	}

	public static Icon createSelectedIcon(Icon icon, Component component) {

		final BufferedImage image=new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),BufferedImage.TYPE_INT_RGB);

		final Graphics2D g = image.createGraphics();

		// Raise the brightness slightly to use as a highlight color
		Color backgroundColor=component.getBackground();
		float[] hsb=Color.RGBtoHSB(backgroundColor.getRed(),backgroundColor.getGreen(),backgroundColor.getBlue(),null);
		if((hsb!=null)&&(hsb.length==3))
		{
			backgroundColor=Color.getHSBColor(hsb[0],hsb[1],Math.min(1.0f, hsb[2] + 0.13f));
		}

		// Fill background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		icon.paintIcon(null, g, 0, 0);

		Icon selectedIcon = new ImageIcon(image);

		g.dispose();
		return selectedIcon;
	}

	public static Icon getScaledIcon(Icon icon, int width, int height) {

		BufferedImage image = new BufferedImage(
			icon.getIconWidth(), icon.getIconHeight(),
			BufferedImage.TYPE_INT_RGB);

		icon.paintIcon(null, (Graphics2D)image.getGraphics(), 0, 0);

		double xScale = (double)width/(double)icon.getIconWidth();
		double yScale = (double)height/(double)icon.getIconHeight();

		AffineTransform tx = AffineTransform.getScaleInstance(xScale,yScale);
		AffineTransformOp op = new AffineTransformOp(tx,AffineTransformOp.TYPE_BILINEAR);

		BufferedImage bi2 = op.createCompatibleDestImage(image,null);

		bi2 = op.filter(image, bi2);

		return (new ImageIcon(bi2));
	}


	public static Icon getLeftArrowIcon(int width, int height, Color arrow, Color fill) {

		BufferedImage image = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);

		Graphics2D g = (Graphics2D)image.getGraphics();

		// create the polygon from its coordinates
		int[] x = {2, width-2, width-2};
		int[] y = {height/2, 2, height-2};
		Polygon p = new Polygon(x,y,3);

		g.setColor(fill);
		g.fillRect(0,0,width,height);

		g.setColor(arrow);
		g.fill(p);

		Icon icon = new ImageIcon(image);

		return icon;
	}


	/**
	 * creates an icon filled with a cyclic diagonal gradient
	 * between the two colors.
	 */
	Icon createGradientIcon(int width, int height, Color colorOne, Color colorTwo) {

		BufferedImage image = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);

		// create a gradient paint
		GradientPaint paint = new GradientPaint(0, 0, colorOne, width, height,
			colorTwo, true);

		// obtain paint interface
		Graphics2D g = image.createGraphics();

		// use the paint object
		g.setPaint(paint);

		// fill the entire region
		g.fillRect(0, 0, width, height);

		// get rid of the graphics
		g.dispose();

		// return new image icon
		return new ImageIcon(image);
	}


	/**
	 * creates an icon filled with a single color, without a border.
	 */
	public static Icon getSolidColorIcon(int width, int height, Color fillPaint) {
		return getSolidColorIcon(width, height, fillPaint, false);
	}

	public static Icon getSolidColorIcon(int width, int height, Color fillPaint, boolean setBorder) {

		BufferedImage image = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);

		Graphics2D g = image.createGraphics();

		g.setColor(fillPaint);
		g.fillRect(0, 0, width, height);

		if(setBorder)
		{
			g.setColor(Color.black);
			g.drawRect(1,1,width-1,height-1);
		}

		Icon icon = new ImageIcon(image);

		g.dispose();

		return icon;
	}

	public static void drawDashedRect(Graphics2D g2, int x, int y, int width, int height) {
		Stroke oldStroke = g2.getStroke();
		g2.setStroke(dashStroke);
		g2.drawRect(x, y, width, height);
		g2.setStroke(oldStroke);
	}

	public static Point getScreenLocation(Component component) {
		int x = component.getX();
		int y = component.getY();

		Component container = component.getParent();
		while (container != null) {
			x += container.getX();
			y += container.getY();
			container = container.getParent();
		}
		return new Point(x, y);
	}


	/**
	 * transforms a shape's rectangular bounds, and returns the
	 * transformed shape's rectangular bounds.
	 */
	public static Rectangle2D transformBounds2D(Rectangle2D rect, AffineTransform networkTransform) {
		return networkTransform.createTransformedShape(rect).getBounds2D();
	}


	/**
	 * transforms a rectangle, and returns the transformed shape's
	 * integer rectangular bounds.
	 */
	public static Rectangle transformBounds(Rectangle rect, AffineTransform networkTransform) {
		return networkTransform.createTransformedShape(rect).getBounds();
	}


	/**
	* returns the nearest enclosing frame of the component, or null
	* if there is none.
	*/
	public static Frame getAncestorFrame(Component component) {

		// climb up til the top, or until the frame is found
		while( (component != null) && (component instanceof Frame) == false)
			component = component.getParent();

		return (Frame)component;
	}

}
