/*
 * Plots a lookup table as a white curve on black. Each entry becomes a point, with entries spread
 * evenly across the width and the height rising with the entry value, and the points are joined
 * into one path.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import com.miroria.app.dicomview.volumeviewer.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LUTView extends VPanel {

	private Viewer viewer;

	public LUTView(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(100, 100);
	}

	@Override
	public void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		g.setColor(Color.black);
		g.fillRect(0, 0, width, height);

		g.setColor(Color.white);
		Graphics2D g2d = (Graphics2D) g;

		GeneralPath path = new GeneralPath();

		// While viewer.lut is null, only the black background is drawn.
		for (int pos = 0; viewer.lut != null && pos<viewer.lut.length; pos++) {
			float x = (float) (pos * width) / viewer.lut.length;
			// Negative entries are read as unsigned by adding 256, so -1 becomes 255. With height
			// 256 that gives y = 256 - 255 = 1, near the top.
			float y = height - (viewer.lut[pos] < 0 ? 256 + viewer.lut[pos] : viewer.lut[pos]) * height / 256.0F;
			if (pos == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		g2d.draw(path);
	}
}
