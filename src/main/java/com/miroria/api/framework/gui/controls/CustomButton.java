/*
 * Draws a fixed-size button from one of four images that the subclass supplies, chosen by the
 * enabled, pushed and hovered state. A press followed by a release, both over the button while it
 * is enabled, fires an ActionEvent to each listener. A mouse listener sets the flags and repaints,
 * and paintComponent reads them.
 */
package com.miroria.api.framework.gui.controls;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * A button drawn with one image for each state (enabled, hovered, pushed, disabled), of a fixed
 * size. A click fires an ActionEvent to its listeners while it is enabled.
 */
public abstract class CustomButton extends JComponent {
	private static final long serialVersionUID = 1L;

	private boolean hovered = false;
	private boolean pushed = false;
	private final EventListenerList actionListeners = new EventListenerList();

	public CustomButton() {
		// Runs before the subclass's own field initializers and constructor body, so getButtonSize
		// can rely only on what initialize prepared.
		initialize();
		Dimension size = getButtonSize();
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hovered = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hovered = false;
				// Leaving clears pushed, so a press dragged out and released outside gives no
				// click.
				pushed = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pushed = isEnabled();
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Read before pushed is cleared: a click needs a press while enabled, the pointer
				// still inside, and the button still enabled.
				boolean click = pushed && hovered && isEnabled();
				pushed = false;
				repaint();
				if (click) {
					fireAction();
				}
			}
		});
	}

	/** Called once by the constructor, before the size is read. */
	public abstract void initialize();

	public abstract Dimension getButtonSize();

	public abstract Image getEnabledImage();

	public abstract Image getHoveredImage();

	public abstract Image getDisabledImage();

	public abstract Image getPushedImage();

	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.remove(ActionListener.class, l);
	}

	protected void fireAction() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener l : actionListeners.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Image image;
		// Disabled takes precedence over pushed, and pushed over hovered.
		if (!isEnabled()) {
			image = getDisabledImage();
		} else if (pushed) {
			image = getPushedImage();
		} else if (hovered) {
			image = getHoveredImage();
		} else {
			image = getEnabledImage();
		}
		if (image != null) {
			// Scales the image to the component's current size; a null image draws nothing.
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
