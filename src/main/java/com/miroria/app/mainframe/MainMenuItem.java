/*
 * Each constant holds a caption, one key character and a colour. getShortcut and getMnemonic both
 * return that same character, and isAvailable is true for every item. The two images are painted
 * on first request and then cached per constant.
 */
package com.miroria.app.mainframe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The items of the main desktop, handled by MainDesktop.onClick. Each item
 * draws its own plain image: a disc in its colour, brighter when selected.
 */
enum MainMenuItem
{
	SELECT_PATIENT("Patient", 'P', new Color(70, 120, 190)),
	QUERY("Query", 'Q', new Color(90, 150, 90)),
	AUDIT("Audit", 'A', new Color(170, 120, 60)),
	DIARY("Diary", 'D', new Color(140, 90, 160)),
	SETUP("Setup", 'S', new Color(110, 110, 110)),
	EXIT("Exit", 'X', new Color(180, 70, 70));

	/**
	 * Width and height in pixels of both images.
	 */
	static final int IMAGE_SIZE = 48;

	private final String caption;
	private final char mnemonic;
	private final Color color;
	private Image image;
	private Image selectedImage;

	MainMenuItem(String caption, char mnemonic, Color color)
	{
		this.caption = caption;
		this.mnemonic = mnemonic;
		this.color = color;
	}

	boolean isAvailable()
	{
		return true;
	}

	String getCaption()
	{
		return caption;
	}

	char getShortcut()
	{
		return mnemonic;
	}

	char getMnemonic()
	{
		return mnemonic;
	}

	/**
	 * Synchronized, so concurrent first calls paint the image only once; later calls return the
	 * cached one.
	 */
	synchronized Image getImage()
	{
		if(image == null)
		{
			image = paint(color);
		}
		return image;
	}

	synchronized Image getSelectedImage()
	{
		if(selectedImage == null)
		{
			selectedImage = paint(color.brighter());
		}
		return selectedImage;
	}

	/**
	 * Paints on a transparent ARGB buffer. The disc is inset 2 pixels on each side, so at size 48
	 * it spans 44 pixels, and it gets a 2-pixel outline in the darker shade of the fill.
	 */
	private static Image paint(Color fill)
	{
		BufferedImage buffer = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(fill);
		g.fillOval(2, 2, IMAGE_SIZE - 4, IMAGE_SIZE - 4);
		g.setColor(fill.darker());
		g.setStroke(new BasicStroke(2f));
		g.drawOval(2, 2, IMAGE_SIZE - 4, IMAGE_SIZE - 4);
		// Releases the graphics context; the buffer itself is returned as the image.
		g.dispose();
		return buffer;
	}
}
