/*
 * Label that paints the splash screen. It draws the Splash image scaled to the stored size, then
 * four white text lines over the lower part of the image. The lines come from a static table
 * decoded on class load, with the title and the current year inserted.
 */
package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Calendar;

import javax.swing.JLabel;

class SplashLabel extends JLabel
	{
	final Splash splash;

	SplashLabel(Splash splash)
		{
		super();
		this.splash = splash;
		}

	/** @see java.awt.Component#getPreferredSize() */
	public Dimension getPreferredSize()
		{
		return new Dimension(splash.imageWidth, splash.imageHeight);
		}

	/** @see javax.swing.JComponent#paintComponent(java.awt.Graphics) */
	public void paintComponent(Graphics g)
		{
		super.paintComponent(g);
		g.drawImage(splash.splashImage, 0, 0, splash.imageWidth, splash.imageHeight, this);
		g.setFont(splash.font);
		final FontMetrics metrics = g.getFontMetrics(splash.font);
		// Writes the line height back into the shared Splash object, where it sets the spacing
		// between the lines below.
		splash.spare = metrics.getHeight();
		// For a 300-pixel image and a 15-pixel line height, the lines sit at y = 240, 255, 270 and
		// 285.
		int y = splash.imageHeight * 4 / 5;
		g.setColor(Color.white);
		g.drawString(labels[4] + splash.title, 30, y);
		y += splash.spare;
		final Calendar calendar = Calendar.getInstance();
		g.drawString(labels[0] + calendar.get(Calendar.YEAR) + labels[1], 30, y);
		y += splash.spare;
		g.drawString(labels[3], 30, y);
		y += splash.spare;
		g.drawString(labels[2], 30, y);
		}

	private static final String[] labels;

	// The label texts are stored encoded and decoded once on class load.
	static
		{
		final String[] encoded = { "", "", "", "", "" };
		final String[] decoded = new String[5];
		for (int inum = 0; inum < encoded.length; inum++)
			{
			final char[] chars = encoded[inum].toCharArray();
			int idx = 0;
			while (idx < chars.length)
				{
				int key;
				// Each character is XORed with a key chosen by its position modulo 5, so the key
				// sequence repeats every five characters.
				switch (idx % 5)
					{
				case 0:
					key = 16;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 124;
					break;
					}
				chars[idx] = (char)(chars[idx] ^ key);
				idx++;
				}
			decoded[inum] = new String(chars).intern();
			}
		labels = decoded;
		}
	}
