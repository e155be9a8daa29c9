/*
 * Serves as a viewport's scrollable client at its own preferred size. When ConfigScreen.guard is
 * 0, a unit scroll moves 30 pixels either way and a block scroll moves half the visible extent.
 */
package com.miroria.app.configuration;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/* Panel that scrolls in a viewport without tracking the viewport's size. */
class ScrollablePanel
	extends JPanel
	implements Scrollable, SwingConstants {
	final ConfigScreen owner;

	public ScrollablePanel(ConfigScreen screen) {
		super();
		owner = screen;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Any other orientation gives 1 when guard is 0.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		int result = orientation;
		if (ConfigScreen.guard == 0) {
			switch (orientation) {
				case (SwingConstants.VERTICAL) :
					return 30;
				case (SwingConstants.HORIZONTAL) :
					return 30;
				default:
					result = 1;
					break;
			}
		}
		return result;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int result = orientation;
		if (ConfigScreen.guard == 0) {
			switch (orientation) {
				case (SwingConstants.HORIZONTAL) :
					// A visible width of 600 gives a step of 300.
					return visibleRect.width / 2;
				case (SwingConstants.VERTICAL) :
					return visibleRect.height / 2;
				default:
					result = 1;
					break;
			}
		}
		return result;
	}

	/**
	 * Not tracking the viewport keeps the preferred size, so scrollbars appear once the panel is
	 * larger than the view.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
