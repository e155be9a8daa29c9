/*
 * Reads typed values from a DOM attribute map, parsing each named attribute's text through
 * ValueParser and falling back to a default when the map is null, the attribute is absent or
 * parsing fails. The ...Def methods take the caller's fallback, while the shorter forms supply a
 * zero-valued object, an empty array or 0. Parse failures from ValueParser print a stack trace
 * before falling back, while getIntDef swallows any exception silently.
 */
package com.miroria.api.drawing2.xml;

import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.utils.AttributeMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * class {@code XMLAttributeMap} appends AttributeMap
 * by XML capable helper routines.
 *
 */
public class XMLAttributeMap extends AttributeMap
{
	/**
	 * The map may be null; every getter other than getStringDef checks the inherited nodeMap for
	 * null before use.
	 */
	public XMLAttributeMap(NamedNodeMap attr)
	{
		super(attr);
	}

	/**
	 * Helper method for default'ed attributes.
	 *
	 */
	public String getStringDef(String key, String def)
	{
		String str = getString(key);
		// A null from getString is replaced by def, so def is returned when getString finds
		// nothing.
		return (str != null) ? str : def;
	}

	public int getIntDef(String key, int def)
	{
		if (nodeMap == null)
		{
			return def;
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return def;
		}
		try
		{
			// Any exception is caught without logging: for a value of "abc", parseInt throws and
			// def is returned.
			return Integer.parseInt(item.getNodeValue());
		} catch (Exception e)
		{
		}
		return def;
	}

	public Point2D getPoint2DDef(String key, Point2D def)
	{
		if (nodeMap == null)
		{
			return def;
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return def;
		}
		try
		{
			return ValueParser.parsePoint2D(item.getNodeValue());
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return def;
	}

	public Point2D getPoint2D(String key)
	{
		// Falls back to a new Point2D.Float at (0, 0), a fresh object per call.
		return getPoint2DDef(key, new Point2D.Float());
	}

	public Point getPointDef(String key, Point def)
	{
		if (nodeMap == null)
		{
			return def;
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return def;
		}
		try
		{
			return ValueParser.parsePoint(item.getNodeValue());
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return def;
	}

	public Point getPoint(String key)
	{
		return getPointDef(key, new Point());
	}

	public Dimension getDimensionDef(String key, Dimension def)
	{
		if (nodeMap == null)
		{
			return def;
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return def;
		}
		try
		{
			return ValueParser.parseDimension(item.getNodeValue());
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return def;
	}

	public Dimension getDimension(String key)
	{
		return getDimensionDef(key, new Dimension());
	}

	public Point[] getPointArray(String key)
	{
		// The one-argument array getters pass -1 as the length to ValueParser.
		return getPointArray(key, -1);
	}

	public Point[] getPointArray(String key, int arrayLen)
	{
		if (nodeMap == null)
		{
			// Absent or unparsable values give an empty array rather than null, so callers can
			// loop over the result without a null check.
			return new Point[0];
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return new Point[0];
		}
		try
		{
			return ValueParser.parsePointArray(item.getNodeValue(),
					arrayLen);
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return new Point[0];
	}

	public float[] getFloatArray(String key)
	{
		return getFloatArray(key, -1);
	}

	public float[] getFloatArray(String key, int arrayLen)
	{
		if (nodeMap == null)
		{
			return new float[0];
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return new float[0];
		}
		try
		{
			return ValueParser.parseFloatArray(item.getNodeValue(),
					arrayLen);
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return new float[0];
	}

	public double[] getDoubleArray(String key)
	{
		return getDoubleArray(key, -1);
	}

	public double[] getDoubleArray(String key, int arrayLen)
	{
		if (nodeMap == null)
		{
			return new double[0];
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return new double[0];
		}
		try
		{
			return ValueParser.parseDoubleArray(item.getNodeValue(),
					arrayLen);
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return new double[0];
	}

	public AffineTransform getAffineTransform(String key)
	{
		if (nodeMap != null)
		{
			Node item = nodeMap.getNamedItem(key);
			if (item != null)
			{
				try
				{
					return ValueParser.parseAffineTransform(item.getNodeValue());
				} catch (ValueParser.Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// A new identity transform is returned when the attribute is missing or cannot be parsed.
		return new AffineTransform();
	}

	public Color getColor(String key)
	{
		if (nodeMap != null)
		{
			Node item = nodeMap.getNamedItem(key);
			if (item != null)
			{
				try
				{
					return ValueParser.parseColor(item.getNodeValue());
				} catch (ValueParser.Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Falls back to opaque black, RGB (0, 0, 0).
		return new Color(0, 0, 0);
	}

	public int getEnum(String key, String[] list)
	{
		// Uses 0 as the fallback value.
		return getEnumDef(key, list, 0);
	}

	public int getEnumDef(String key, String[] list, int def)
	{
		if (nodeMap == null)
		{
			return def;
		}
		Node item = nodeMap.getNamedItem(key);
		if (item == null)
		{
			return def;
		}
		try
		{
			// parseEnum turns the text into an int using list; if it throws, the stack trace is
			// printed and def is returned.
			return ValueParser.parseEnum(item.getNodeValue(), list);
		} catch (ValueParser.Exception e)
		{
			e.printStackTrace();
		}
		return def;
	}
}
