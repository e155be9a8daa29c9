/*
 * Creates a square indexed-color image sized to the larger dimension, for example 200 for 120 by
 * 200, and keeps its Graphics.
 */
package com.peltanor.rbarcode;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class RImageCreator {

	private Image image;

	public Graphics graphics;

	public Image getImage(int horiz, int vert) {
		// With nonzero flowState the previous image, or null, is returned.
		if (BarCode.flowState == 0) {
			int size = horiz;
			if (vert > horiz)
				size = vert;

			image = new BufferedImage(size, size,
					BufferedImage.TYPE_BYTE_INDEXED);
			graphics = ((BufferedImage) image).createGraphics();
		}
		return image;
	}

	public Graphics getGraphics() {
		return graphics;
	}

}
