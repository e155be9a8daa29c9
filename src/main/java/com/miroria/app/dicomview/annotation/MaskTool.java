/*
 * Mouse tool that lets the user drag out a rectangle and adds it as a Mask annotation. A
 * left-button press stores the start point, and each drag first erases the previous dashed
 * outline, then draws the new one. This works because XOR mode makes a second identical draw undo
 * the first. On release the outline is erased and both corners go through toModelPoint. Drags
 * under 80 units on either side are dropped; otherwise the corners are passed through
 * transformPoint, and a Mask sized to the target layer is added to the component.
 */
package com.miroria.app.dicomview.annotation;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class MaskTool extends AnnotationTool {

	public MaskTool() 
	{	super();	}

	/**
	 * Clears any drag state left over from an earlier activation.
	 */
	@Override
	public void activate(DCMViewport viewport) {
		super.activate(viewport);
		start = end = null;
	}

	/**
	 * start is null until a left-button press; end holds the last corner drawn, so it can be
	 * erased.
	 */
	Point start = null, end = null;
	
	void addAnnotation(Annotation annotation)
	{
		
	}

	@Override
	public Icon getIcon()
	{	return new ImageIcon(getClass().getResource(iconPath)); }

	public void mouseDragged(MouseEvent mouseEvent) {
		Graphics2D g2d = (Graphics2D) comp.getGraphics();
		if (g2d != null) {
			// Drags that did not begin with a left-button press have no start, so nothing is
			// drawn.
			if (start==null) return;
			g2d.setXORMode(Color.white);
			Point draw = end;
			if (draw != null) {
				BasicGraphicsUtils.drawDashedRect(g2d,
						Math.min(start.x, end.x),
						Math.min(start.y, end.y),
						Math.abs(end.x - start.x),
						Math.abs(end.y - start.y));
			}
			end = mouseEvent.getPoint();
			BasicGraphicsUtils.drawDashedRect(g2d,
					Math.min(start.x, end.x),
					Math.min(start.y, end.y),
					Math.abs(end.x - start.x),
					Math.abs(end.y - start.y));
		}
	}

	/**
	 * Only unconsumed left-button presses start a drag; end = start makes the first erase draw a
	 * zero-size outline.
	 */
	public void mousePressed(MouseEvent mouseEvent) {
		if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
			if (!mouseEvent.isConsumed()) {
				start = mouseEvent.getPoint();
				end = start;
			}
		}
	}

	public void mouseReleased(MouseEvent mouseEvent) {
		Graphics2D g2d = (Graphics2D) comp.getGraphics();
		if (g2d != null) {
			if (start==null) return;
			g2d.setXORMode(Color.white);
			Point toDraw = end;
			if (toDraw != null) {
				BasicGraphicsUtils.drawDashedRect(g2d,
						Math.min(start.x, end.x),
						Math.min(start.y, end.y),
						Math.abs(end.x - start.x),
						Math.abs(end.y - start.y));
			}
			// The corners are rebuilt from the release point, not from end, so the last drag
			// position is not used.
			start = toModelPoint(start);
			end = toModelPoint(mouseEvent.getPoint());
			
			// Example: a drag from model (10,10) to (200,50) has height 40, below 80, so no mask
			// is added.
			if (Math.abs(start.x - end.x) < 80 || Math.abs(start.y - end.y) < 80) {
				return;
			}

			comp.transformPoint(start);
			comp.transformPoint(end);

			// The mask's area is a copy of the target layer's size, and copies of the corners are
			// passed in, because the Mask constructor may reorder the points it gets.
			Dimension size = targetLayer.getSize();
			Annotation mask = new Mask(targetLayer.getMeasurementTargetID(),
					new Point(start), new Point(end), new Dimension(size));
			comp.addAnnotation(mask);
			end = null;
			start = null;
		}
	}



	private static final String iconPath;
	// Decodes the XOR-obfuscated icon path.
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 58;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		iconPath = new String(chars).intern();
	}


}
