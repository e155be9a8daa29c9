package com.miroria.api.drawing2.gui;

import com.miroria.api.drawing2.util.DrawUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Color swatch label of a dynamic color bar.
 * 
 */
class ColorSwatchLabel extends JLabel implements MouseListener {
	private static final long serialVersionUID = -1262009036720895998L;

	Color color;

	final DynamicColorBar owner;

	/**
	 * Creates a swatch that selects its color in the owning bar when pressed.
	 * @param dynamicColorBar
	 * @param c
	 */
	public ColorSwatchLabel(DynamicColorBar dynamicColorBar, Color c) {
		super();
		owner = dynamicColorBar;
		color = c;
		setIcon(DrawUtil.getSolidColorIcon(16, 16, color));
		setPreferredSize(new Dimension(16, 16));
		addMouseListener(this);
		setBorder(BorderFactory.createLoweredBevelBorder());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Selects this swatch's color on a first-button press.
	 * @param e
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			owner.setSelectedColor(color);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Method to set color
	 * @param color
	 */
	public void setColor(Color color) {
		this.color = color;
		setIcon(DrawUtil.getSolidColorIcon(16, 16, color));
	}
}
