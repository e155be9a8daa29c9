/*
 * Draws a horizontal scale with end ticks and a centre tick, and places a red ball along it at a
 * distance from the centre proportional to delta, or an edge arrow when the ball would leave the
 * bar. setDelta stores the value, enables the bar only for a non-NaN value and repaints. A
 * disabled bar paints nothing and shows no tooltip. The static precision, read in each
 * constructor, picks whether the tooltip shows delta itself or its percentile from normalCdf.
 */
package com.miroria.api.controls;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.Lang;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JComponent;

/**
 *  Displays the value of some quantity as a ball somewhere along a horizontal bar.
 */

public class GBar extends JComponent {
	/**
	 * NaN means no value, so setDelta disables the bar, which stops both painting and tooltips.
	 */
	protected double delta = Double.NaN;
	protected double sd = 2.0;
	/**
	 * Static, so the property value read by the latest constructor applies to every instance.
	 */
	private static int precision;
	private static NumberFormat nf;

	static int[] xpoints = new int[3], ypoints = new int[3];

	public GBar() {
		super();
		setLayout(null);
		setSize(0,0);
		setEnabled(false);
		setDoubleBuffered(false);
		setFocusable(false);
		precision = AProperties.getInt(strings[2], 0);
		if(precision > 0) {
			nf = DecimalFormat.getInstance();
			// Precision 1 shows delta with at least two decimals, and any other positive value
			// caps the percentile at one decimal.
			if(precision == 1) nf.setMinimumFractionDigits(2);
			else nf.setMaximumFractionDigits(1);
			// Setting non-null text registers the bar for tooltips, so getToolTipText is asked on
			// hover.
			setToolTipText("");
		}
	}

	public void setRange(double sd) {
		this.sd = sd;
	}

	public void setDelta(double delta) {
		this.delta = delta;
		setEnabled(!Double.isNaN(delta));
		repaint();
	}

	public double getDelta() {
		return delta;
	}

	public String getToolTipText() {
		if(!isEnabled()) return null;
		if(precision == 1 && nf != null && !Double.isNaN(delta))
			return strings[0] + nf.format(delta);
		if(precision == 2 && nf != null && !Double.isNaN(delta))
			return strings[1] + nf.format(normalCdf(delta));
		return super.getToolTipText();
	}

	public void paint(Graphics g) {
		// clear background
		int w = getSize().width, h = getSize().height;
		if(g.getColor() == Color.white) g.fillRect(0, 0, w, h);
		// paint horizontal bar, bars at ends, central line
		if(!isEnabled()) return;
		int w2 = w / 4;
		int x1 = w2, x3 = (w / 2), x5 = w - w2;
		int y3 = h / 2, y4 = h / 3, y5 = h / 5;
		g.setColor(Color.black);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setStroke(new BasicStroke(0.4f));
		g.drawLine(x1, y3, x5, y3);
		g.drawLine(x1, y3 + y4, x1, y3 - y4);
		g.drawLine(x5, y3 + y4, x5, y3 - y4);
		g.drawLine(x3, y3 + y5, x3, y3 - y5);
		// paint ball
		g.setColor(Color.red);
		// One sd moves the ball a quarter of the width, onto an end tick: with w 200, sd 2 and
		// delta 1, x is 100 + 200/8 = 125. Right-to-left layouts mirror the sign.
		int x = x3 + (int) ((Lang.isRTL() ? -delta : delta) * w / (sd * 4.0));
		// Off-scale values draw an arrow instead, with its tip on the edge and its base at y5 + 2.
		if(x < h / 6) {
			xpoints[0] = 0; xpoints[1] = y5 + 2; xpoints[2] = y5 + 2;
			ypoints[0] = y3; ypoints[1] = y3 + h / 6; ypoints[2] = y3 - h / 6;
			g.fillPolygon(xpoints, ypoints, 3);
		}
		else if(x > w - h / 6) {
			xpoints[0] = w; xpoints[1] = w - y5 - 2; xpoints[2] = w - y5 - 2;
			ypoints[0] = y3; ypoints[1] = y3 + h / 6; ypoints[2] = y3 - h / 6;
			g.fillPolygon(xpoints, ypoints, 3);
		}
		else g.fillOval(x - y5, y3 - y5, 2 * y5, 2 * y5);
	}

	static double normalCdf(double x) {
		double t, p;
		boolean negative = false;
		if(x < 0.) {
			x = Math.abs(x);
			negative = true;
		}
		t = 1.0 / (1.0 + 0.2316419 * x);
		// The upper tail is the normal density times a fifth-order polynomial in t. For x = 0 the
		// polynomial sums to about 1.2533, which gives 0.5 and a result of 50.
		p = 1.0 / Math.sqrt(2.0 * Math.PI) * Math.exp(-x * x / 2.0) * (0.31938153 * t - 0.356563782 * t * t + 1.781477937 * t * t * t
				- 1.821255978 * t * t * t * t + 1.330274429 * t * t * t * t * t);
		// By symmetry, the tail itself is the answer for negative input, and the result is scaled
		// to a percentage.
		if(!negative) p = 1.0 - p;
		return p * 100.0;
	}

	private final static String[] strings;

	static {
		String[] encoded = { "", "", "" };
		String[] temp = new String[encoded.length];
		for(int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for(int k = 0; k < chars.length; k++)
				switch(k % 5) {
				case 0  :  chars[k] ^= 83;  break;
				case 1  :  chars[k] ^= 70;  break;
				case 2  :  chars[k] ^= 118;  break;
				case 3  :  chars[k] ^= 88;  break;
				default  :  chars[k] ^= 23;  break;
				}
			temp[n] = new String(chars).intern();
		}
		strings = temp;
	}
}
