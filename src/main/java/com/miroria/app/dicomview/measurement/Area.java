/*
 * Holds a closed outline with an area value and a second value, and shows them as a caption box
 * drawn beside the outline. The constructor and setMeasurementTitle build the caption text from
 * rounded numbers and entries of a twelve-string table decoded at class load; draw sizes and
 * places the box lazily, with boundsStale signalling a changed text. createElement writes the
 * outline points and values as a DOM element, and fromXml reads such an element back into a new
 * Area together with its saved bounds.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.utils.Path;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Area extends Measurement {

	/**
	 * Outline of the measured region; draw paints it and createElement walks its segments.
	 */
	Path path;
	String label = null;
	String title = null;
	String text = "";
	/**
	 * Set by setMeasurementTitle so that draw measures the changed caption again.
	 */
	boolean boundsStale = false;
	double area;
	/**
	 * Second number shown in the caption and written to XML next to the area.
	 */
	double secondValue;

	/**
	 * The constructor sets zero fraction digits, so every number this formats is rounded to a
	 * whole number.
	 */
	DecimalFormat formatter = new DecimalFormat();

	/**
	 * Twelve strings filled once at class initialisation; indexes 0 to 2 join caption parts and
	 * indexes 3 to 11 name XML elements and attributes.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[12];
		String[] target = decoded;
		int slotIndex = 0;
		String encoded = "";
		// Starting at -1 hits the default branch, which fills slot 0; each case k then fills slot
		// k + 1, and case 10 fills slot 11 and publishes the array, so the slots fill 0 through 11
		// in order.
		int caseIndex = -1;

		outer: while (true) {
			int currentCase = caseIndex;
			char[] chars = encoded.toCharArray();
			int len = chars.length;
			int i = 0;

			// Runs once per outer pass, since every switch branch leaves with continue outer or
			// break outer.
			while (true) {
				// a string of one character skips the first bounds check
				boolean checkBounds = (len != 1);

				while (!checkBounds || i < len) {
					// The array index is read before i++ runs, so the character at position i is
					// XORed with getMask of that same i.
					chars[i] = (char) (chars[i] ^ getMask(i++));
					checkBounds = true;
				}

				String value = new String(chars).intern();

				switch (currentCase) {
				case 0:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 2;
					encoded = "";
					caseIndex = 1;
					continue outer;

				case 1:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 3;
					encoded = "";
					caseIndex = 2;
					continue outer;

				case 2:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 4;
					encoded = "";
					caseIndex = 3;
					continue outer;

				case 3:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 5;
					encoded = "";
					caseIndex = 4;
					continue outer;

				case 4:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 6;
					encoded = "";
					caseIndex = 5;
					continue outer;

				case 5:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 7;
					encoded = "";
					caseIndex = 6;
					continue outer;

				case 6:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 8;
					encoded = "";
					caseIndex = 7;
					continue outer;

				case 7:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 9;
					encoded = "";
					caseIndex = 8;
					continue outer;

				case 8:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 10;
					encoded = "";
					caseIndex = 9;
					continue outer;

				case 9:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 11;
					encoded = "";
					caseIndex = 10;
					continue outer;

				case 10:
					target[slotIndex] = value;
					labels = decoded;
					break outer;

				default:
					target[slotIndex] = value;
					target = decoded;
					slotIndex = 1;
					encoded = "";
					caseIndex = 0;
					continue outer;
				}
			}
		}
	}

	public Area(String name, Path p, double area, double secondValue,
			String label, String title) {
		super(name);
		this.label = label;
		this.title = title;
		this.area = area;
		this.secondValue = secondValue;
		path = p;

		// DecimalFormat rounds half-even, so under a US-English locale 1234.5 formats as 1,234 and
		// 1235.5 as 1,236.
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(0);

		StringBuilder sb = new StringBuilder();
		sb.append(formatter.format(area));
		sb.append(labels[2]);
		sb.append(formatter.format(secondValue));
		sb.append(labels[1]);

		text = sb.toString();

		// In mode 0 a missing or empty title leaves the caption as the two numbers with their
		// separators; otherwise labels[0] and the title are appended.
		if (Measurement.mode == 0
				&& (title == null || title.length() <= 0)) {
			return;
		}

		text += labels[0] + title;
	}

	@Override
	public Element createElement(Document document) {
		Element measurementElement = document.createElement(labels[8]);
		float[] coords = new float[6];
		// Only MOVETO and LINETO segments add a child element carrying the segment's first point;
		// CLOSE adds nothing and curve segments are passed over.
		PathIterator i = path.getPathIterator(null);

		for (;;) {
			if (!i.isDone()) {
				switch (i.currentSegment(coords)) {
				case PathIterator.SEG_CLOSE:
					break;

				case PathIterator.SEG_MOVETO:
				case PathIterator.SEG_LINETO:

					Element lineElement = document
							.createElement(labels[11]);
					measurementElement.appendChild(lineElement);

					lineElement.setAttribute("", String.valueOf(coords[0]));
					lineElement.setAttribute("", String.valueOf(coords[1]));
					break;
				}
				i.next();

			} else {
				// Once the iterator is done, the area, second value and label go onto the
				// measurement element.
				measurementElement.setAttribute(labels[7],
						String.valueOf(area));
				measurementElement.setAttribute(labels[8],
						String.valueOf(secondValue));
				measurementElement.setAttribute(labels[6],
						label);
				break;
			}
		}

		// The title is written only when present; the bounds are written truncated to ints and
		// must already be set, by an earlier draw or by fromXml.
		if (Measurement.mode == 0) {
			if (title != null) {
				measurementElement.setAttribute(labels[5],
						title);
			}
			measurementElement.setAttribute(labels[3], String
					.valueOf((int) bounds.getX()));
			measurementElement.setAttribute(labels[4], String
					.valueOf((int) bounds.getY()));
			measurementElement.setAttribute(labels[10],
					String.valueOf((int) bounds.getWidth()));
			measurementElement
					.setAttribute(labels[9], String.valueOf((int) bounds
							.getHeight()));
		}
		return measurementElement;
	}

	static Area fromXml(String targetID, Element element) {
		Path p = new Path();
		NodeList nl = element.getChildNodes();
		double area;
		double secondValue;

		// Every child node is cast to Element, so the element must hold no text or comment
		// children such as whitespace, or the cast throws ClassCastException.
		for (int i = 0; i < nl.getLength(); i++) {
			Element childElement = (Element) nl.item(i);
			if (Measurement.mode == 0) {
				String nodeName = childElement.getNodeName();
				if (Measurement.mode != 0) {
					break;
				}
				// The first child starts the outline with moveTo and each later one extends it
				// with lineTo; closePath then closes the outline after the loop.
				if (nodeName.equals(labels[11])) {
					float x = Float.parseFloat(childElement
							.getAttribute(""));
					float y = Float.parseFloat(childElement
							.getAttribute(""));

					if (Measurement.mode != 0) {
						p.lineTo(x, y);
					} else if (i != 0) {
						p.lineTo(x, y);
					} else {
						p.moveTo(x, y);
					}
				}
			}
		}

		p.closePath();

		// DOM getAttribute returns an empty string for a missing attribute, so a missing value
		// makes parseDouble throw NumberFormatException; the parseInt calls below fail the same
		// way.
		String areaStr = element.getAttribute(labels[7]);
		area = Double.parseDouble(areaStr);

		String secondValueStr = element.getAttribute(labels[8]);
		secondValue = Double.parseDouble(secondValueStr);

		String label = element.getAttribute(labels[6]);
		String title = element.getAttribute(labels[5]);

		Area measurementObj = new Area(targetID, p, area,
				secondValue, label, title);

		int boundsX = Integer.parseInt(element
				.getAttribute(labels[3]));
		int boundsY = Integer.parseInt(element
				.getAttribute(labels[4]));
		int boundsW = Integer.parseInt(element
				.getAttribute(labels[10]));
		int boundsH = Integer.parseInt(element
				.getAttribute(labels[9]));

		// Restoring the saved bounds lets draw reuse them instead of placing the caption anew.
		measurementObj.bounds = new Rectangle(boundsX, boundsY,
				boundsW, boundsH);

		return measurementObj;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public double getValue() {
		return area;
	}

	@Override
	public void setMeasurementTitle(String title) {
		// Rebuilds the caption from the rounded area alone, without the second value the
		// constructor added; in mode 0 a non-empty label follows after a space.
		text = formatter.format(area);

		if (Measurement.mode == 0) {
			if ((label != null) && (label.length() > 0)) {
				text += " ";
				text += label;
			}
			this.title = title;
		}

		if (title != null) {
			text += labels[0] + title;
		}
		boundsStale = true;
	}

	@Override
	public void draw(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.draw(path);

		g.setFont(font);

		FontMetrics fm = g.getFontMetrics();

		if (Measurement.mode == 0) {
			// First draw: size the caption box from the text's string bounds, put its corner at
			// the point path.getCurrentPoint returns raised by 20, widen it by 2 for the text
			// inset and trim 2 from its height.
			if (bounds == null) {
				bounds = fm.getStringBounds(text, g);

				Point2D cp = path.getCurrentPoint();
				final double offset = 20d;
				final double shadowHeight = 2d;

				bounds.setRect(cp.getX(), cp.getY() - offset,
						bounds.getWidth() + 2d, bounds.getHeight() - shadowHeight);
			} else if (this.boundsStale) {
				Rectangle2D bounds = fm.getStringBounds(text, g);
				bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() + 2d,
						bounds.getHeight());
				boundsStale = false;
			}
		}

		// indexOf('=') > 0 gives the green box to any caption with '=' after its first character;
		// every other caption gets the yellow box below.
		boolean hasEquals = text.indexOf('=') > 0;

		if (hasEquals) {
			g.setColor(new Color(0, 220, 0));
			g.fill(bounds);

			g.setColor(Color.black);
			// The text starts 1 unit inside the box, with its baseline at the box top plus the
			// font ascent minus 1.
			g.drawString(text, (float) bounds.getX() + 1, (float) (bounds.getY()
					+ fm.getAscent() - 1));

			return;
		}

		g.setColor(new Color(220, 220, 0));
		g.fill(bounds);

		g.setColor(Color.black);
		g.drawString(text, (float) bounds.getX() + 1, (float) (bounds.getY()
				+ fm.getAscent() - 1));
	}

	private static char getMask(int pos) {
		// A character at position pos is XORed with masks[pos % 5], so positions 0 and 5 share a
		// key.
		char[] masks = { '~', '"', 25, 5, 's' };
		return masks[pos % 5];
	}

}
