package com.miroria.api.framework.gui.controls;

import com.miroria.api.controls.AButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * A circular AButton that displays a single character.
 * 
 */
public class CharacterSymbolButton extends AButton {

	private static final long serialVersionUID = -5382317803107536630L;
	/**
	 * Default color for ellipse
	 */
	public final static Color INFO_BLUE = new Color(8, 125, 198);
	
	/**
	 * Color of ellipse
	 */
	private final Color fillColor;
	/**
	 * Shape for determining mouse-over & mouse clicks
	 */
	private transient Shape hitShape = null; 

	/**
	 * Creates a {@link CharacterSymbolButton} with an {@link #INFO_BLUE} ellipse
	 * @param c 	Symbol to display on the button
	 */
	public CharacterSymbolButton(char c){
		this(c,INFO_BLUE);
	}
	
	/**
	 * Creates a {@link CharacterSymbolButton} with the specified color through the fillColor attribute
	 * 
	 * @param c 		Character to display on the button
	 * @param fillColor Color of the Ellipse that makes the button
	 */
	public CharacterSymbolButton(char c,Color fillColor){
		super(c + "");

		this.fillColor=fillColor;
		setMargin(new Insets(0, 0, 0, 0));
		Dimension preferredSize = getPreferredSize();
		/**
		 * Cap the preferred width and height at 16 pixels.
		 */
		if (preferredSize.width > 16){
			preferredSize.width = 16;
		}
		if (preferredSize.height > 16){
			preferredSize.height = 16;
		}
		/**
		 * If the dimensions are not equal, the ellipse would not be a circle. 
		 * This will ensure an equal dimension be created for both width and height.
		 */
		preferredSize.width = preferredSize.height = Math.max(preferredSize.width, preferredSize.height);
		setPreferredSize(preferredSize);
		setFocusPainted(false);
		setFocusable(false);
		/**
		 * Makes the content area non-filled
		 * If this is set to false, the content area of the button is not filled by default.
		 */
		setContentAreaFilled(false);
		setForeground(Color.white);
	}

	@Override
	protected void paintComponent(Graphics g) {
		/**
		 * Paint the background of the button	
		 */
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(fillColor);
		/**
		 * A full 360 degree arc covering the button area
		 */
		Arc2D.Double a = new Arc2D.Double(0, 0, getSize().width - 1, getSize().height
				- 1, 0, 360, Arc2D.CHORD);
        /**
		 * paints the circle
		 */
		g2.fill(a);
		super.paintComponent(g);
	}

	@Override
	protected void paintBorder(Graphics g) {
		/**
		 * Paint the border
		 * and apply anti-aliasing
		 */
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		/**
		 * Get Background color 
		 */
		Color bg = getBackground();
		/**
		 * That returns a new color that is a darker version of the color of the component's current background.
		 */
		Color darker = bg.darker();
		/**
		 * That returns a new color that is a brighter version of the color of the component's current background.
		 */
		Color brighter = bg.brighter();
		g2.setStroke(new BasicStroke(3));
		Arc2D.Double a = new Arc2D.Double(

				1, 1, getSize().width - 3, getSize().height - 3, 0, 360,
				Arc2D.CHORD);

		/**
		 * The gradient direction is reversed while the button is pressed
		 */
		if (getModel().isPressed()){
			GradientPaint gradient = new GradientPaint(new Point2D.Double(0, 0),
					darker, new Point2D.Double(getSize().width - 1,
							getSize().height - 1), brighter, true);
			g2.setPaint(gradient);
		}else{
			GradientPaint gradient = new GradientPaint(new Point2D.Double(0,
					0), brighter, new Point2D.Double(getSize().width - 1,
							getSize().height - 1), darker, true);
			g2.setPaint(gradient);
		}
		/**
		 * Paint the border with the gradient
		 */
		g2.draw(a);
	}

	@Override
	public boolean contains(int x, int y) {
		/**
		 * Recreate hitShape as a new ellipse of the button's size
		 * unless its bounds match the button's bounds
		 */
		if (hitShape == null || !hitShape.getBounds().equals(getBounds())){
			hitShape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
		}
		return hitShape.contains(x, y);
	}
}
