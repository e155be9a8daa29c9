package com.miroria.api.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Formats geometric and numeric values as strings.
 * 
 */
public class ValueFormat
{

	/**
	 * Formatter Object
	 */
	protected static DecimalFormat formatter = new DecimalFormat();

	static
	{
		formatter.setMaximumFractionDigits(2);
	}

	/**
	 * This method format the <code>dim</code> argument.
	 * 
	 * @param dim
	 *            Dimension
	 * @return the width and height separated by a comma
	 */
	public static String format(Dimension dim)
	{

		return formatter.format(dim.width) + ","
				+ formatter.format(dim.height);

	}

	/**
	 * This method format the <code>pt</code> argument.
	 * 
	 * @param pt
	 *            Point2D
	 * @return the x and y coordinates separated by a comma
	 */
	public static String format(Point2D pt)
	{

		return formatter.format(pt.getX()) + "," + formatter.format(pt.getY());

	}

	/**
	 * This method format the <code>color</code> argument.
	 * 
	 * @param color
	 *            Color
	 * @return the red, green and blue components separated by commas
	 */
	public static String format(Color color)
	{

		return "" + color.getRed() + "," + color.getGreen() + ","
				+ color.getBlue();

	}

	/**
	 * This method transforms the <code>at</code> AffineTransform to a
	 * String containing the matrix components.
	 * 
	 * @param at
	 *            AffineTransform
	 * @return String with the components separated by spaces.
	 */
	public static String format(AffineTransform at)
	{

		double[] matrix = new double[6];

		at.getMatrix(matrix);

		StringBuffer ret = new StringBuffer();

		ret.append(formatter.format(matrix[0]));

		for (int i = 1; i < matrix.length; i++)
		{
			ret.append(' ').append(formatter.format(matrix[i]));
		}

		return ret.toString();

	}

	/**
	 * This method format the <code>val</code> argument.
	 * 
	 * @param val
	 *            double
	 * @return the formatted value
	 */
	public static String format(double val)
	{

		return formatter.format(val);

	}

	/**
	 * This method transforms the <code>dp</code> float Array to a String
	 * containing its components.
	 * 
	 * @param dp
	 *            float Array
	 * @return String with the components separated by commas.
	 */
	public static String format(float[] dp)
	{

		if ((!AGlobal.skipChecks) && (dp == null))
		{
			return "";
		}

		if (dp.length > 0)
		{

			StringBuffer ret = new StringBuffer();

			ret.append(formatter.format(dp[0]));

			for (int i = 1; i < dp.length; i++)
			{
				ret.append(',').append(formatter.format(dp[i]));
			}

			return ret.toString();

		}

		return "";

	}

} // end class ValueFormat
