/*
 * Holds one straight-line measurement between two image points, builds a label from its value,
 * unit and optional title, draws the line with that label, and converts itself to and from a DOM
 * element. The constructor and setMeasurementTitle build the label text. draw places bounds the
 * first time and resizes it when textDirty is set. createElement saves bounds and fromElement
 * restores it, so a reloaded label keeps its position.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Distance extends Measurement
{
	Point start;
	Point end;
	String unit;
	String title;
	double value;

	String text = "";
	/**
	 * Set when the text changes after bounds exists; draw then remeasures the label's size while
	 * keeping its position, and clears the flag.
	 */
	boolean textDirty;
	DecimalFormat formatter = new DecimalFormat();
	private static final String[] strings;

	// the string table is stored XOR-encoded and decoded once on class load
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			strings[n] = decode(encoded[n]);
		}
	}

	/**
	 * XORs each character with one of five keys chosen by position modulo 5, so the sixth
	 * character reuses the first key; the result is interned.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int n = 0;
		while (n < chars.length)
		{
			int key;
			switch (n % 5)
			{
				case 0:
					key = 77;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 92;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
			n++;
		}
		return new String(chars).intern();
	}

	public Distance(String roi_id, Point start, Point end, double value, String unit, String title)
	{
		super(roi_id);
		this.unit = unit;
		this.title = title;
		this.value = value;
		this.start = new Point(start);
		this.end = new Point(end);

		formatter.setMinimumFractionDigits(0);

		// Values of 10 and above show no decimals and smaller ones at most one, with trailing
		// zeros dropped: 12.46 gives "12", 3.46 gives "3.5" and 3.0 gives "3".
		if (value >= 10)
		{
			formatter.setMaximumFractionDigits(0);
		}
		else
		{
			formatter.setMaximumFractionDigits(1);
		}

		text = formatter.format(value);
		if (unit != null && unit.length() > 0)
		{
			text += " ";
			text += unit;
		}
		// An empty title adds nothing, so an element read back without a title attribute gets no
		// separator.
		if(title != null && title.length() > 0)
		{
			text += strings[0];
			text += title;
		}
	}


	@Override
	public int getType()
	{
		return 0;
	}


    @Override
    public Element createElement(Document document)
    {
      // bounds must be non-null here; within this class it is set by draw or fromElement, and its
      // values are truncated to ints.
      Element element = document.createElement(strings[7]);
      element.setAttribute(strings[4],String.valueOf(start.x));
      element.setAttribute(strings[5],String.valueOf(start.y));
      element.setAttribute(strings[12],String.valueOf(end.x));
      element.setAttribute(strings[8],String.valueOf(end.y));
      element.setAttribute(strings[11],String.valueOf(value));
      element.setAttribute(strings[1],this.unit);
      if(this.title != null)
	element.setAttribute(strings[10],this.title);
      element.setAttribute(strings[6],
		      String.valueOf((int)bounds.getX()));
      element.setAttribute(strings[2],
		      String.valueOf((int)bounds.getY()));
      element.setAttribute(strings[9],
		      String.valueOf((int)bounds.getWidth()));
      element.setAttribute(strings[3],
		      String.valueOf((int)bounds.getHeight()));
      return element;
    }


    static Distance fromElement(String roi_id,Element element)
    {
      // A missing or non-numeric coordinate, value or bounds attribute makes parseInt or
      // parseDouble throw NumberFormatException.
      if(roi_id == null)
	      throw new IllegalArgumentException(strings[13]);
      int start_x = Integer.parseInt(element.getAttribute(strings[4]));
      int start_y = Integer.parseInt(element.getAttribute(strings[5]));
      int end_x = Integer.parseInt(element.getAttribute(strings[12]));
      int end_y = Integer.parseInt(element.getAttribute(strings[8]));
      double value = Double.parseDouble(element.getAttribute(strings[11]));
      String units = element.getAttribute(strings[1]);
      String title = element.getAttribute(strings[10]);
      Distance distance = new Distance(roi_id,
		      new Point(start_x,start_y),
		      new Point(end_x,end_y),value,units,title);
      int x = Integer.parseInt(element.getAttribute(strings[6]));
      int y = Integer.parseInt(element.getAttribute(strings[2]));
      int width = Integer.parseInt(element.getAttribute(strings[9]));
      int height = Integer.parseInt(element.getAttribute(strings[3]));
      // With bounds already set, draw skips midpoint placement and only resizes the box after a
      // title change.
      distance.bounds = new Rectangle(x,y,width,height);
      return distance;
    }


    @Override
    public double getValue()
    {
	return value;
    }


	@Override
	public void setMeasurementTitle(String title)
	{
		// Rebuilds the whole label so repeated calls don't stack titles; unlike the constructor,
		// only a null title is skipped.
		text = formatter.format(value);
		if(unit != null && unit.length() > 0)
		{
			text += " ";
			text += unit;
		}
		this.title = title;
		if(title != null)
		{
			text += strings[0];
			text += title;
		}
		textDirty = true;
	}

	@Override
	public void draw(Graphics2D g2)
	{
		// line
		g2.setColor(Color.white);
		g2.drawOval(start.x - 2, start.y - 2, 4, 4);
		g2.drawOval(end.x - 2, end.y - 2, 4, 4);
		g2.drawLine(start.x, start.y, end.x, end.y);


		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		if(bounds == null)
		{
			// The box's left edge sits at the line's midpoint and its baseline at the midpoint's
			// y, since getStringBounds returns a negative y (the ascent). For start (10,20) and
			// end (30,41) the integer midpoint is (20,30). Two extra pixels of width leave room
			// for the 1-pixel inset in drawString.
			bounds = fm.getStringBounds(text, g2);
			int x0 = ((int) start.getX() + (int) end.getX()) / 2;
			int y0 = ((int) start.getY() + (int) end.getY()) / 2;
			bounds.setRect(x0,
					y0 + bounds.getY(),
					bounds.getWidth() + 2,
					bounds.getHeight());
		}
		else if (textDirty)
		{
			Rectangle2D r = fm.getStringBounds(text, g2);
			bounds.setRect(bounds.getX(), bounds.getY(),
					r.getWidth() + 2,
					r.getHeight());
			textDirty = false;
		}
		// A label with '=' after its first character gets a green box and any other a yellow one;
		// the text is black in both.
		if (text.indexOf('=') > 0)
		{
			g2.setColor(new Color(0, 220, 0));
			g2.fill(bounds);
			g2.setColor(Color.black);
			g2.drawString(text, (float) bounds.getX() + 1, (float) (bounds.getY() + fm.getAscent() - 1));
		}
		else
		{
			g2.setColor(new Color(220, 220, 0));
			g2.fill(bounds);
			g2.setColor(Color.black);
			g2.drawString(text, (float) bounds.getX() + 1, (float) (bounds.getY() + fm.getAscent() - 1));
		}
	}
}
