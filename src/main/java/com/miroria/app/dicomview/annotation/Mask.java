/*
 * Rectangular mask annotation that blacks out everything in an image-sized area except one window
 * between two corners. The constructor puts the corners in order and makes the size non-negative,
 * so the drawing and hit-testing code can take start as top-left and end as bottom-right.
 * createElement writes the six coordinates as XML attributes, and fromElement reads them back
 * through the same constructor. Drawing and hit-testing cover the same area: the covered band
 * around the window.
 */
package com.miroria.app.dicomview.annotation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mask 
	extends Annotation {
	/**
	 * After construction, start.x <= end.x and start.y <= end.y, and size has non-negative width
	 * and height.
	 */
	Point start, end;
	Dimension size;

	public Mask(String modelID, Point start, Point end, Dimension size) {
		super(modelID);
		this.start = start;
		this.end   = end;
		// The swap changes the fields of the Point objects passed in, so the caller's points are
		// reordered too; for example start (50,10) and end (20,40) become (20,10) and (50,40).
		if (this.start.x > this.end.x) {
			int tmp = this.end.x;
			this.end.x = this.start.x;
			this.start.x = tmp;
		}

		if (this.start.y > this.end.y) {
			int tmp = this.end.y;
			this.end.y = this.start.y;
			this.start.y = tmp;
		}
		this.size = size;
		
		// This changes the given Dimension in place; width -300 becomes 300.
		if (size.width < 0)
			size.width = -size.width;

		if (size.height < 0)
			size.height = -size.height;
	}

	public Element createElement(Document document) {
		Element maskElement = document.createElement(strings[3]);
		maskElement.setAttribute(strings[6], String.valueOf(start.x));
		maskElement.setAttribute(strings[2], String.valueOf(start.y));
		maskElement.setAttribute(strings[5], String.valueOf(end.x));
		maskElement.setAttribute(strings[1], String.valueOf(end.y));
		maskElement.setAttribute(strings[4], String.valueOf(size.width));
		maskElement.setAttribute(strings[0], String.valueOf(size.height));
		return maskElement;
	}
	
	/**
	 * Returns true only for points inside 0..size that lie outside the start..end window, which is
	 * the blacked-out part; points in the window or beyond the size return false.
	 */
	public boolean hitTest(Point p) {
		if (p.x >= 0 && p.y >= 0 && p.x <= size.width && p.y <= size.height) {
			if (p.x < start.x || p.y < start.y || p.x > end.x || p.y > end.y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null model ID is rejected before any parsing, and a non-numeric attribute makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	static Mask fromElement(String modelID, Element maskElement) {
		if (modelID == null)
			throw new IllegalArgumentException(strings[7]);
		int x1 = Integer.parseInt(maskElement.getAttribute(strings[6]));
		int y1 = Integer.parseInt(maskElement.getAttribute(strings[2]));
		int x2 = Integer.parseInt(maskElement.getAttribute(strings[5]));
		int y2 = Integer.parseInt(maskElement.getAttribute(strings[1]));
		int w = Integer.parseInt(maskElement.getAttribute(strings[4]));
		int h = Integer.parseInt(maskElement.getAttribute(strings[0]));

		return new Mask(modelID, new Point(x1, y1), new Point(x2, y2), new Dimension(w, h));
	}

	/**
	 * Four black rectangles cover the top band above start.y, the left band before start.x, the
	 * right band from end.x and the bottom band from end.y, leaving the window clear.
	 */
	public void draw(Graphics2D g2d) {
		g2d.setColor(Color.black);
		g2d.fillRect(0, 0, size.width, start.y);
		g2d.fillRect(0, 0, start.x, size.height);
		g2d.fillRect(end.x, 0, size.width - end.x + 1, size.height);
		g2d.fillRect(0, end.y, size.width, size.height - end.y);
	}

	private static final String[] strings = new String[8];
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
							key = 116;
							break;
						case 1:
							key = 38;
							break;
						case 2:
							key = 125;
							break;
						case 3:
							key = 74;
							break;
						default:
							key = 119;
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
					case 3:
						str = "";
						break;
					case 4:
						str = "";
						break;
					case 5:
						str = "";
						break;
					case 6:
						str = "";
						break;
					}
				} while (StrNo != 7);	
		}
	}
}
}
