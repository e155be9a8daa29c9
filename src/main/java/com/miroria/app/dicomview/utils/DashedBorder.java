/*
 * Draws a dashed rectangular Swing border of a fixed line thickness and reserves that thickness as
 * an inset on all four sides, so component content is laid out inside the dashes.
 */
package com.miroria.app.dicomview.utils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DashedBorder extends AbstractBorder {
	int thickness;
	BasicStroke stroke;

	public DashedBorder(int thickness) {
		this.thickness = thickness;
		// The dash pattern alternates 2 units drawn with 4 units blank, and it starts at phase 0.
		float dash[] = { 2.0f, 4.0f };
		stroke = new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0f, dash, 0.0f);
	}

	@Override
	public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke(stroke);
		// The width and height are reduced by 1 because drawRect covers width + 1 pixels, so the
		// far edges stay inside the component.
		g2d.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * @return The borderInsets value
	 */
	@Override
	public Insets getBorderInsets(Component component) {
		return new Insets(thickness, thickness, thickness, thickness);
	}

	/**
	 * @return The borderInsets value
	 */
	@Override
	public Insets getBorderInsets(Component component, Insets insets) {
		// Fills the caller's Insets object and returns it, so no new object is allocated.
		insets.left = insets.top = insets.right = insets.bottom = thickness;
		return insets;
	}

	/**
	 * @return The borderOpaque value
	 */
	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
