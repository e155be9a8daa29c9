/*
 * Round help button whose message picks its action: a lone help id is registered with AHelp, while
 * an id followed by two numbers installs an InfoButtonListener. paintComponent fills a coloured
 * disc and records the pressed state, which paintBorder then uses to flip its gradient ring.
 * contains limits clicks to the ellipse.
 */
package com.miroria.api.controls;

import com.miroria.api.help.AHelp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

/**
 *  A small round button linked to a help topic.
 */

public class InfoButton extends AButton {
	private static final long serialVersionUID = -3549899166079708429L;

	private Shape shape = null;

	private boolean pressed;
	private Color color;

	public InfoButton(String message, boolean flag) {
		super("");
		pressed = false;
		// The flag picks the red fill over the blue one.
		color = flag ? new Color(145, 0, 27) : new Color(8, 125, 198);

		// split message into a help id and an optional pair of numbers
		StringTokenizer st = new StringTokenizer(message, delimiters);
		int height, width;
		String helpId;
		if(st.hasMoreTokens()) {
			helpId = st.nextToken();
			if(st.hasMoreTokens()) {
				// Height comes before width in the message. A single number makes the second
				// nextToken throw NoSuchElementException, and non-numbers throw
				// NumberFormatException.
				height = Integer.parseInt(st.nextToken());
				width = Integer.parseInt(st.nextToken());
				addActionListener(new InfoButtonListener(this, helpId, width, height));
			}
			else AHelp.setHelpButtonId(this, helpId);
		}
		setMargin(new Insets(0, 0, 0, 0));

		// set it to be a circular button
		Dimension pSize = getPreferredSize();
		if(pSize.width > 16) pSize.width = 16;
		if(pSize.height > 16) pSize.height = 16;
		// Each side is capped at 16, then both take the larger: 20 by 14 becomes 16 by 16.
		pSize.width = pSize.height = Math.max(pSize.width, pSize.height);
		setPreferredSize(pSize);
		setFocusPainted(false);
		setFocusable(false);
		setContentAreaFilled(false);
		setForeground(Color.white);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(color);
		// Saved for paintBorder, which Swing calls after paintComponent in the same paint pass.
		pressed = getModel().isPressed();
		Shape s = new Arc2D.Double(0.0d, 0.0d, getSize().width - 1, getSize().height - 1, 0.0d, 360.0d, Arc2D.CHORD);
		g2.fill(s);
		// Content-area filling is off, so super only draws the label over the disc.
		super.paintComponent(g);
	}

	protected void paintBorder(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		Color c1 = getBackground().darker();
		Color c2 = getBackground().brighter();
		g2.setStroke(new BasicStroke(3f));
		Shape ellipse = new Arc2D.Double(1.0d, 1.0d, getSize().width - 3, getSize().height - 3, 0.0d, 360.0d, Arc2D.CHORD);
		Point2D p1 = new Point2D.Double(0d, 0d);
		Point2D p2 = new Point2D.Double(getSize().width - 1, getSize().height - 1);
		GradientPaint paint = null;
		// Swapping the two colours makes the ring look sunken while pressed.
		if(pressed) paint = new GradientPaint(p1, c1, p2, c2, true);
		else paint = new GradientPaint(p1, c2, p2, c1, true);
		g2.setPaint(paint);
		g2.draw(ellipse);
	}

	/**
	 * Hit tests use the inscribed ellipse, so clicks in the corners miss the button.
	 */
	public boolean contains(int x, int y) {
		// rebuild the cached ellipse when its bounds differ from the button's
		if(shape == null || !shape.getBounds().equals(getBounds()))
			shape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
		return shape.contains(x, y);
	}

	private static final String delimiters;

	static {
		char[] chars = "".toCharArray();
		for(int k = 0; k < chars.length; k++)
			switch(k % 5) {
			case 0  :  chars[k] ^= 82;  break;
			case 1  :  chars[k] ^= 111;  break;
			case 2  :  chars[k] ^= 14;  break;
			case 3  :  chars[k] ^= 16;  break;
			default  :  chars[k] ^= 75;  break;
			}
		delimiters = new String(chars).intern();
	}

}
