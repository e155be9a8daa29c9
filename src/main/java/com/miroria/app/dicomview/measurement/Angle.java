package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Angle extends Measurement
{
	//String used for the purpose of label creation
	String label = "";

	//place-holders fto represent the cartesian co-ordinates of the
	//measurement point
	Point  startPoint, vertexPoint, endPoint;

	//the angle itself
	double angle;

	//XML element and attribute names, stored encoded
	private static final String[] XML_NAMES = {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
	};

	//XOR-decodes a string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 64;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public Angle(String id, Point s, Point p, Point e, double angle)
	{
		super(id);

		//save the angle
		this.angle = angle;

		startPoint = new Point(s);
		vertexPoint = new Point(p);
		endPoint = new Point(e);

		//format the angle value to at most 1 decimal place
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);

		label  = df.format(angle);
		label +=  new Character((char) 0xb0).charValue();
	}

	public Element createElement(Document document)
	{

		Element element = document.createElement(XML_NAMES[11]);

		element.setAttribute(XML_NAMES[2], String.valueOf(vertexPoint.x));
		element.setAttribute(XML_NAMES[10], String.valueOf(vertexPoint.y));

		element.setAttribute(XML_NAMES[1], String.valueOf(startPoint.x));
		element.setAttribute(XML_NAMES[5], String.valueOf(startPoint.y));

		element.setAttribute(XML_NAMES[8], String.valueOf(endPoint.x));
		element.setAttribute(XML_NAMES[3], String.valueOf(endPoint.y));

		element.setAttribute(XML_NAMES[9], String.valueOf(angle));

		//label info
		element.setAttribute(XML_NAMES[7], String.valueOf((int)bounds.getX()));
		element.setAttribute(XML_NAMES[4], String.valueOf((int)bounds.getY()));

		element.setAttribute(XML_NAMES[6], String.valueOf((int)bounds.getWidth()));
		element.setAttribute(XML_NAMES[0], String.valueOf((int)bounds.getHeight()));

		return element;
	}

	static Angle fromElement(String id, Element element)
	{
		int startX =  Integer.parseInt(element.getAttribute(XML_NAMES[1]));
		int startY = Integer.parseInt(element.getAttribute(XML_NAMES[5]));

		int endX =  Integer.parseInt(element.getAttribute(XML_NAMES[8]));
		int endY = Integer.parseInt(element.getAttribute(XML_NAMES[3]));

		int vertexX =  Integer.parseInt(element.getAttribute(XML_NAMES[2]));
		int vertexY = Integer.parseInt(element.getAttribute(XML_NAMES[10]));

		double arc = Double.parseDouble(element.getAttribute(XML_NAMES[9]));

		Angle  angle = new Angle(id,
				new Point(startX, startY),
				new Point(vertexX, vertexY),
				new Point(endX, endY), arc);

		int lx = Integer.parseInt(element.getAttribute(XML_NAMES[7]));
		int ly = Integer.parseInt(element.getAttribute(XML_NAMES[4]));
		int width = Integer.parseInt(element.getAttribute(XML_NAMES[6]));
		int height = Integer.parseInt(element.getAttribute(XML_NAMES[0]));
		angle.bounds = new Rectangle(lx, ly, width, height);
		return angle;
	}

	public int getType()     {return 2; }
	public void setMeasurementTitle(String id) {}
	public double getValue() {  return angle; }

	/**
	 * Implementation of the abstrack [method] which does the actual drawing
	 */
	@Override
	public void draw(Graphics2D g)
	{
		g.setColor(Color.white);

		// draw the two line segments of the angle
		g.drawLine(startPoint.x, startPoint.y, vertexPoint.x, vertexPoint.y);
		double deltaY_1 = vertexPoint.y - startPoint.y;
		double deltaX_1 = startPoint.x - vertexPoint.x;
		g.drawLine(vertexPoint.x, vertexPoint.y, endPoint.x, endPoint.y);
		double theta_1 = Math.atan(deltaY_1 / deltaX_1);// in radians*
		double deltaY_2 = vertexPoint.y - endPoint.y;
		double deltaX_2 = endPoint.x - vertexPoint.x;
		double theta_2 = Math.atan(deltaY_2 / deltaX_2);// in radians
		theta_1 = theta_1 * 180 / Math.PI; // convert to degrees
		if (deltaX_1 < 0 && deltaY_1 < 0)
		{
			theta_1 = theta_1 + 180.0;
		}
		else
			{
			if (deltaX_1 < 0 && deltaY_1 >= 0)
			{
				theta_1 = theta_1 + 180.0;
			}
		}
		theta_2 = theta_2 * 180 / Math.PI; // convert to degrees
		if (deltaX_2 < 0 && deltaY_2 >= 0)
		{
			theta_2 = theta_2 + 180.0;
		}
		else
			{
			if (deltaX_2 < 0 && deltaY_2 < 0)
			{
				theta_2 = theta_2 + 180.0;
			}
		}
		if (theta_1 < 0)
			theta_1  = theta_1 + 360;
		if (theta_2 < 0)
			theta_2 = theta_2 + 360;
		double endTheta = theta_2 - theta_1;
		if (Math.abs(endTheta) > 180)  // keep the arc within 180 degrees
		{
			if (endTheta > 0)
			{
				endTheta = endTheta -  360;
			}
			else
			{
				endTheta = endTheta + 360;
			}
		}

		//draw the fixed sized arc at the vertex with the respective angles
		g.draw(new Arc2D.Double(vertexPoint.x - (8.0 * 2), vertexPoint.y - (8.0 * 2), 8.0 * 4, 8.0 * 4, theta_1, endTheta, Arc2D.OPEN));

		//Get the font metrics for the angle calue
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();

		//write the value
		//if the label does not have its bounds set take it from the string bounds and place it at the middle of the first segment
		if (bounds == null)
		{
			bounds = fm.getStringBounds(label, g);

			//midpoint between start point and vertex
			int endpx = (startPoint.x + vertexPoint.x)/2;
			int endpy = (startPoint.y + vertexPoint.y)/2;

			//set aside area to mark later
			bounds.setRect(endpx, endpy + bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
		}

		//create a background for the label
		g.setColor(new Color(220, 220, 0));
		g.fill(bounds);

		//draw the label
		g.setColor(Color.black);
		g.drawString(label, (float)bounds.getX() + 1, (float)(bounds.getY() + fm.getAscent() - 1));
	}
}
