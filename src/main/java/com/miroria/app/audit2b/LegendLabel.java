/*
 * Label that shows the text after a fixed prefix and has its legend marker, picked by index,
 * painted by the owning ConfigPanel.
 */
package com.miroria.app.audit2b;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

class LegendLabel extends JLabel {


	private static final String prefix = decode("");
	int index;
	final ConfigPanel owner;

	public LegendLabel(final ConfigPanel chart, final String s, int markerIndex) {
		super(prefix + s);
        owner = chart;
		index = markerIndex;
	}

	/**
	 * Decodes a stored text by a rotating XOR key.
	 */
	private static String decode(String s) {
		// Each character is XORed with key[i % 5], so the key repeats every five characters and
		// applying it twice restores the input.
		final int[] key = { 109, 74, 13, 27, 4 };
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		return new String(chars).intern();
	}

	/**
	 * Draw the bullet.
	 * @param g java.awt.Graphics
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Runs after the normal label painting, so the marker is drawn over the label.
		owner.drawMarker((Graphics2D) g, 3, 8, 3, index);
	}
}
