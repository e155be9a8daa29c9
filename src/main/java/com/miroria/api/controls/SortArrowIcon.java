package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An arrow icon indicating the sort direction of a column.
 */
class SortArrowIcon implements Icon
	{
	private boolean pointingUp;
	private int size;
	private int depth;

	public SortArrowIcon(boolean pointingUp, int size, int depth)
		{
		this.pointingUp = pointingUp;
		this.size = size;

		// The greater the depth, the smaller the arrow is drawn.
		this.depth = depth;
		}

	/** @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int) */
	public void paintIcon(Component c, Graphics g, int x, int y)
		{
		Color bg = (c == null) ? Color.GRAY : c.getBackground();
		int dx = (int)(size / 2 * Math.pow(0.8, depth));
		int dy = pointingUp ? dx : -dx;
		y = y + 5 * size / 6 + (pointingUp ? -dy : 0);
		int shift = pointingUp ? 1 : -1;
		g.translate(x, y);
		g.setColor(bg.darker());
		g.drawLine(dx / 2, dy, 0, 0);
		g.drawLine(dx / 2, dy + shift, 0, shift);
		g.setColor(bg.brighter());
		g.drawLine(dx / 2, dy, dx, 0);
		g.drawLine(dx / 2, dy + shift, dx, shift);
		if (pointingUp)
			{
			g.setColor(bg.darker().darker());
			}
		else
			{
			g.setColor(bg.brighter().brighter());
			}
		g.drawLine(dx, 0, 0, 0);
		g.setColor(bg);
		g.translate(-x, -y);
		}

	/** @see javax.swing.Icon#getIconWidth() */
	public int getIconWidth()
		{
		return size;
		}

	/** @see javax.swing.Icon#getIconHeight() */
	public int getIconHeight()
		{
		return size;
		}
	}
