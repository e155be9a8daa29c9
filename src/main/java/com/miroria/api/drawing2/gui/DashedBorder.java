package com.miroria.api.drawing2.gui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** Creates a "dashed" border to surround a component.
 * @see DragIcon
 * @see DragIconBar
 */
public class DashedBorder extends AbstractBorder {
	private static final long serialVersionUID = 5764863215110582753L;

	int thickness;
	BasicStroke dashStroke;  // used for the dashed lines
    
	/**
	 * Constructor.
	 * 
	 * @param borderThickness the thickness of the border
	 */
    public DashedBorder(int borderThickness) {
        super();
        thickness = borderThickness;
		float[] dashes={2, 4};
		dashStroke = new BasicStroke(
				borderThickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
				1, dashes, 0);
    }
    
    /** 
	 * Paint the border for the specified component with the specified position
	 * and size.
	 * 
	 * @param c the component for which this border is being painted
	 * @param g the paint graphics
	 * @param x the x position of the painted border
	 * @param y the y position of the painted border
	 * @param width the width of the painted border
	 * @param height the height of the painted border
	 */
    // always draw the border one pixel inside the bounds of "c."
	@Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2d=(Graphics2D)g;
		g2d.setStroke(dashStroke);
        g2d.drawRect(x, y, width-1, height-1);
    }

    /**
	 * Get the insets for this component.
	 * 
	 * @param c the component for which the insets are defined.
	 * @return an instance of Insets with the border thickness on every side.
	 */
	@Override
    public Insets getBorderInsets(Component c) {
        return new Insets(thickness, thickness, thickness, thickness);
    }

    /** 
	 * Reinitialize the insets parameter with this Border's current Insets.
	 * 
	 * @param c the component for which the insets are defined.
	 * @param newInsets the insets to place the final values into.
	 * @return the reinitialized insets
	 */
	@Override
    public Insets getBorderInsets(Component c, Insets newInsets) {
		newInsets.left = newInsets.top = newInsets.right =
                newInsets.bottom = thickness;
		return newInsets;
    }

    /** 
	 * If this border is opaque.
	 * 
	 * @return true if the border is opaque.
	 */
	@Override
    public boolean isBorderOpaque() {
        return true;
    }
}
