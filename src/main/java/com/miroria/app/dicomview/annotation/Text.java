/*
 * Text annotation that draws a string with its baseline at a stored position, and that can be
 * written to and read back from an XML element. Its on-screen bounds are computed only while
 * drawing, so hit-testing depends on draw having run at least once. createText rebuilds a Text
 * from the position and text attributes that createElement writes.
 */
package com.miroria.app.dicomview.annotation;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Text 
	extends Annotation {

	Point position;
	String text;
	/**
	 * Set by draw; until then it is null and hitTest returns false.
	 */
	Rectangle bounds = null;

	public Text(String modelID, Point p , String text) 
	{
		super(modelID);
		this.position = p;
		this.text = text;
	}


	public boolean hitTest(Point point) {
		if (bounds == null) return false;
		return bounds.contains(point);
	}

	/**
	 * Writes the x and y position and the text as attributes of one new element.
	 */
	public Element createElement(Document document) {
		Element annotationElement = document.createElement(strings[2]);
		annotationElement.setAttribute("", String.valueOf(position.x));
		annotationElement.setAttribute("", String.valueOf(position.y));
		annotationElement.setAttribute(strings[0], text);
		return annotationElement;
	}

	/**
	 * A null model ID throws IllegalArgumentException before anything is parsed; non-numeric
	 * coordinates make Integer.parseInt throw NumberFormatException.
	 */
	public static Text createText(String modelID, Element annotationNode) {
		int x = 0;
		if (modelID != null)
			x = Integer.parseInt(annotationNode.getAttribute(""));
		else throw new IllegalArgumentException(strings[1]);
		int y = Integer.parseInt(annotationNode.getAttribute(""));
		String text = annotationNode.getAttribute(strings[0]);
		return new Text(modelID, new Point(x, y), text);
	}

	/**
	 * The graphics font and color are saved and put back at the end, so callers drawing later are
	 * not affected.
	 */
	public void draw(Graphics2D g2d) {
		FontRenderContext frc = g2d.getFontRenderContext();
		Font inheritFont = g2d.getFont();
		Font f = FontFactory.getFont(false, 14, 0);
		
		bounds = f.getStringBounds(text, frc).getBounds();
		// drawString treats y as the baseline, so the box is moved up by its height; with position
		// (30,100) and height 17, the box top is 83.
		bounds.setLocation(position.x, position.y - bounds.height);
		g2d.setFont(f);
		Color prev = g2d.getColor();
		// The color comes from a property, with yellow used when it is not set.
		g2d.setColor(AProperties.getColor(strings[3], Color.yellow));
		g2d.drawString(text, position.x, position.y);

		g2d.setFont(inheritFont);
		g2d.setColor(prev);
	}

	private static final String[] strings = new String[4];
	// Decodes the XOR-obfuscated string table.
	static {
		{
			int strID = 0;
			String[] strArray = strings;
			String str = "";
			{
				int StrNo = -1;
				do {
					StrNo++;
					String string = str;
					char[] chars = string.toCharArray();
					char[] charArray = chars;
					for (int i = 0, len = charArray.length; i < len; i++) {
						int key;
						switch (i % 5) {
						case 0:
							key = 38;
							break;
						case 1:
							key = 71;
							break;
						case 2:
							key = 53;
							break;
						case 3:
							key = 40;
							break;
						default:
							key = 49;
							break;
						}
						chars[i] = (char) (chars[i] ^ key);
						len = charArray.length;
					}
					strArray[strID] = new String(chars).intern();
					strID++;
					strArray = strings;
					switch (StrNo) {
					case 0:
						str = "";
						break;
					case 1:
						str = "";
						break;
					case 2:
						str = "";
						break;
					}
				} while (StrNo != 3);	
		}
	}
}

}
