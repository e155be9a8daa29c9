package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Rotary control whose value is clamped to 0..1. The pointer sweeps 270 degrees clockwise, from
 * lower left at 0 to lower right at 1.
 */
public class Knob extends JComponent {

	public final static int DRAG_TYPE_HORIZONTAL = 1;
	public final static int DRAG_TYPE_ROTATIONAL = 2;
	private static final Color borderColor = new Color(180,180,200);
	private int offsetX = 1, offsetY = 1;
	/**
	 * Value change per pixel of horizontal drag: at 0.01, a 100-pixel drag covers the full range.
	 */
	float dragSensitivity = 0.01F;
	/**
	 * Change per arrow key or click, so 100 steps cover the full range.
	 */
	private float step = 0.01F;
	private int diameter;
	int center;
	int dragType = DRAG_TYPE_ROTATIONAL;
	private static final Dimension minSize = new Dimension(40, 40), defaultSize = new Dimension(80, 80);
	private static final RenderingHints renderingHints = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	private ChangeEvent changeEvent = null;
	private EventListenerList listenerList = new EventListenerList();
	Arc2D arc = new Arc2D.Float(Arc2D.PIE);
	/**
	 * 3.926875 rad is about 225 degrees, the pointer position at value 0.
	 */
	float angle = 3.926875F, // angle (radians) of pointer
	      value;
	/**
	 * Stays -1 until the first mouse press.
	 */
	int pressOffset = -1;
	float  pressValue;
	private Color trackColor = new Color(220, 220, 250), focusColor;
	double pressAngle;

	/** No-arg constructor. */
	public Knob() {
		focusColor = borderColor;
		setPreferredSize(defaultSize);
		setFocusable(true);
		// The click-test wedge starts 10 degrees before the zero position; see
		// KnobMouseAdapter.mouseClicked.
		arc.setAngleStart(235.0);
		addMouseListener(new KnobMouseAdapter(this));
		addMouseMotionListener(new KnobMouseMotionAdapter(this));
		addKeyListener(new KnobKeyListener(this));
		addFocusListener(new KnobFocusListener(this));
	}

	/**
	 * Set drag type.
	 *
	 * @param dragType the new drag type. Can be
	 * DRAG_TYPE_HORIZONTAL or DRAG_TYPE_ROTATIONAL.
	 */
	public void setDragType(final int dragType) {
		this.dragType = dragType;
	}

	/**
	 * Get the current drag type. Will be DRAG_TYPE_HORIZONTAL or
	 * DRAG_TYPE_ROTATIONAL.
	 */
	public int getDragType() {
		return dragType;
	}


	/** Increase the value - inverse of decrease(). */
	final void increase() {
		setValue(value + step);
	}

	/** Decrease the value - inverse of increase(). */
	final void decrease() {
		setValue(value - step);
	}

	/** Get current value. */
	public float getValue() {
		return value;
	}

	/** Set current value, clamped to the range 0..1. */
	public void setValue(final float newValue) {

		float	v = newValue < 0 ? 0 : newValue;

		value = v > 1 ? 1 : v;
		// Maps 0..1 onto 225 down to -45 degrees. For example, value 0.5 gives about 1.571 rad,
		// which points straight up.
		angle = 3.926875F - 4.7122498F * value;
		repaint();
		// Listeners are notified on every call, even when clamping leaves the value unchanged.
		fireStateChanged();
	}

	/** Add change listener. */
	public void addChangeListener(final ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	/** Remove change listener. */
	public void removeChangeListener(final ChangeListener listener) {
		listenerList.remove(ChangeListener.class,listener);
	}

	/** Gets minimum size. */
	@Override
	public Dimension getMinimumSize() {
		return minSize;
	}

	/** Invoked when a change occurs. Creates a ChangeEvent with this as source. */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		final Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Lazily create the event:
				if (changeEvent == null) {
					// One event is created on the first notification and reused for every later
					// one.
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	/** Do painting in here. */
	@Override
	public void paint(final Graphics graphics) {

		// The 22 pixels leave room for the ticks and the "0" label. The default 80x80 size gives
		// diameter 58 and center 39.
		diameter = Math.min(getWidth(), getHeight()) - 22;
		center = 10 + (diameter / 2);

		Graphics	g = graphics;

		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) graphics;
			g2.setBackground(getParent().getBackground());
			// Enable anti aliasing.
			g2.addRenderingHints(renderingHints);
			// The click-test arc gets its frame only here, so click hit-testing follows the last
			// Graphics2D paint.
			arc.setFrame(4.0D, 4.0D, diameter + 12, diameter + 12);
		}
		// Paint tick marks.
		for (float minorAngle = 3.926875F; minorAngle >= -0.78537464F;
		     minorAngle -= 0.47075424F) {
			// Draws eleven ticks about 27 degrees apart, covering the same 270 degrees as the
			// pointer and reaching 6 pixels past the rim.
			final int ix1 = 10 + (diameter / 2) + (int)((6 + diameter / 2) * Math.cos(minorAngle));
			final int iy1 = 10 + (diameter / 2) - (int)((6 + diameter / 2) * Math.sin(minorAngle));
			graphics.drawLine(10 + diameter / 2, 10 + diameter / 2, ix1, iy1);
		}
		graphics.drawString("0", 2, diameter + 10);
		// Paint knob background, highlighted when focused.
		if (hasFocus()) {
			graphics.setColor(focusColor);
		} else {
			graphics.setColor(Color.white);
		}
		// The fill colour depends on hasFocus, which is why focus changes trigger a repaint.
		graphics.fillOval(10, 10, diameter, diameter);
		// Paint shadow of the inner disc.
		graphics.setColor(Color.gray);
		graphics.fillOval(14 + offsetX, 14 + offsetY, diameter - 8, diameter - 8);
		// Paint track circle.
		graphics.setColor(trackColor);
		graphics.drawArc(10, 10, diameter, diameter, 315, 270);
		graphics.fillOval(14, 14, diameter - 8, diameter - 8);
		// Paint pointer.
		graphics.setColor(Color.white);
		final int x1 = 10 + (diameter / 2) + (int)((diameter / 2) * Math.cos(angle));
		final int y1 = 10 + (diameter / 2) - (int)((diameter / 2) * Math.sin(angle));
		graphics.drawLine(10 + (diameter / 2), 10 + (diameter / 2), x1, y1);
		graphics.setColor(Color.gray);
		// The inner ring is inset by a sixth of the diameter, but never by less than 6 pixels.
		int d = Math.max(diameter / 6, 6);
		graphics.drawOval(10 + d, 10 + d, diameter - 2 * d, diameter - 2 * d);
		// These offsets are perpendicular to the pointer, so the two lines below form a thin wedge
		// toward the tip.
		final int ox = (int)(2.0 * Math.sin(angle));
		final int oy = (int)(2.0 * Math.cos(angle));
		graphics.drawLine(10 + ox + (diameter / 2), 10 + oy + (diameter / 2), x1, y1);
		graphics.drawLine(10 - ox + (diameter / 2), 10 - oy + (diameter / 2), x1, y1);
	}

}
