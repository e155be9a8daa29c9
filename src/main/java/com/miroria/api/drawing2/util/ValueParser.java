package com.miroria.api.drawing2.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class to parse values.
 */
public class ValueParser {

	public static class Exception extends java.lang.Exception {
		public static int flag;
		private static final String s;
		private static final long serialVersionUID = -3141929034093376176L;

		public Exception(String message) {
			super(Exception.s + message);
		}

		// Decodes the message prefix.
		static {
			char[] charArray = "".toCharArray();
			char[] key = { 'A', '\u0011', '\u002d', 'b', '\u0016' };
			for (int n = 0; n < charArray.length; n++) {
				charArray[n] = (char) (charArray[n] ^ key[n % 5]);
			}
			s = new String(charArray).intern();
		}
	}

	private static final String[] messages;

	/**
	 * Parses a string of int values.
	 *
	 * @param sValues String containing values
	 * @param iExpected Expected number of values.
	 */
	public static int[] parseIntArray(String sValues, int iExpected) throws Exception {
		if (iExpected < 0) {
			return parseIntArray(sValues);
		}

		StringTokenizer st = new StringTokenizer(sValues, "");
		int[] ints = new int[iExpected];

		int i;
		try {
			i = 0;
			while (i < iExpected && st.hasMoreTokens()) {
				String v = st.nextToken();
				ints[i] = Integer.parseInt(v.trim());
				++i;
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[1] + sValues + "");
		}

		if (i == iExpected && !st.hasMoreTokens()) {
			return ints;
		} else {
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[1] + sValues + "");
		}
	}

	/**
	 * Parses a string of int values. Number of values unknown.
	 *
	 * @param sValues String containing values
	 */
	public static int[] parseIntArray(String sValues) throws Exception {
		StringTokenizer st = new StringTokenizer(sValues, "");
		Vector<Integer> vInts = new Vector<Integer>();

		try {
			int i = 0;
			while (st.hasMoreTokens()) {
				String v = st.nextToken();
				vInts.add(new Integer(Integer.parseInt(v.trim())));
				i++;
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ValueParser.Exception(ValueParser.messages[4] + sValues + "");
		}

		int[] ints = new int[vInts.size()];
		int k = 0;
		while (k < vInts.size()) {
			ints[k] = (int) vInts.get(k);
			k++;
		}

		return ints;
	}

	/**
	 * Parses a string of float values.
	 *
	 * @param sValues String containing values
	 * @return float array
	 */
	public static float[] parseFloatArray(String sValues) throws Exception {
		return parseFloatArray(sValues, -1);
	}

	/**
	 * Parses a string of float values.
	 *
	 * @param sValues String containing values
	 * @param iExpected Expected number of values, or a negative number if unknown.
	 * @return float array
	 */
	public static float[] parseFloatArray(String sValues, int iExpected) throws Exception {
		StringTokenizer st = new StringTokenizer(sValues, "");
		Vector<Float> vFloats = new Vector<Float>();

		try {
			int i = 0;
			while ((iExpected < 0 || i < iExpected) && st.hasMoreTokens()) {
				String v = st.nextToken();
				vFloats.add(new Float(Float.parseFloat(v.trim())));
				i++;
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[0] + sValues + "");
		}

		if ((iExpected >= 0 && vFloats.size() != iExpected) || st.hasMoreTokens()) {
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[0] + sValues + "");
		}

		float[] floats = new float[vFloats.size()];
		int k = 0;
		while (k < vFloats.size()) {
			floats[k] = (float) vFloats.get(k);
			k++;
		}

		return floats;
	}

	/**
	 * Parses a string of double values.
	 *
	 * @param sValues String containing values
	 * @return double array
	 */
	public static double[] parseDoubleArray(String sValues) throws Exception {
		return parseDoubleArray(sValues, -1);
	}

	/**
	 * Parses a string of double values.
	 *
	 * @param sValues String containing values
	 * @param iExpected Expected number of values, or a negative number if unknown.
	 * @return double array
	 */
	public static double[] parseDoubleArray(String sValues, int iExpected) throws Exception {
		return parseDoubleArray(sValues, iExpected, "");
	}

	/**
	 * Parses a string of double values separated by the given delimiters.
	 *
	 * @param sValues String containing values
	 * @param iExpected Expected number of values, or a negative number if unknown.
	 * @param delimiters Delimiter characters between the values
	 * @return double array
	 */
	public static double[] parseDoubleArray(String sValues, int iExpected, String delimiters) throws Exception {
		StringTokenizer st = new StringTokenizer(sValues, delimiters);
		Vector<Double> vDoubles = new Vector<Double>();

		try {
			int i = 0;
			while ((iExpected < 0 || i < iExpected) && st.hasMoreTokens()) {
				String v = st.nextToken();
				vDoubles.add(new Double(Double.parseDouble(v.trim())));
				i++;
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[0] + sValues + "");
		}

		if ((iExpected >= 0 && vDoubles.size() != iExpected) || st.hasMoreTokens()) {
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[0] + sValues + "");
		}

		final double[] doubles = new double[vDoubles.size()];
		int i = 0;
		while (i < vDoubles.size()) {
			doubles[i] = (double) vDoubles.get(i);
			++i;
		}
		return doubles;
	}

	/**
	 * Parses a string of points separated by " ".
	 *
	 * @param sValues String containing points separated by " "
	 * @return Point array
	 */
	public static Point[] parsePointArray(String sValues) throws Exception {
		return parsePointArray(sValues, -1);
	}

	/**
	 * Parses a string of points separated by " ".
	 *
	 * @param sValues String containing points separated by " "
	 * @param iExpected Expected number of values, or a negative number if unknown.
	 * @return Point array
	 */
	public static Point[] parsePointArray(String sValues, int iExpected) throws Exception {
		final StringTokenizer st = new StringTokenizer(sValues, " ");
		final Vector<Point> vPoints = new Vector<Point>();

		try {
			int i = 0;
			while ((iExpected < 0 || i < iExpected) && st.hasMoreTokens()) {
				final String point = st.nextToken();
				vPoints.add(parsePoint(point.trim()));
				i++;
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[5] + sValues + "");
		}

		if ((iExpected >= 0 && vPoints.size() != iExpected) || st.hasMoreTokens()) {
			throw new ValueParser.Exception("" + iExpected + ValueParser.messages[5] + sValues + "");
		}

		return vPoints.toArray(new Point[vPoints.size()]);
	}

	/**
	 * Convert a string to an enum value.
	 *
	 * @param sValues String containing value
	 * @param listValues List of enumerated values
	 * @return A value between 0 and listValues.length-1
	 * @throws Exception if the value is not in the list
	 */
	public static int parseEnum(String sValues, String[] listValues) throws Exception {
		String value = sValues.trim().toLowerCase();
		for (int i = 0; i < listValues.length; ++i) {
			if (value.equals(listValues[i])) {
				return i;
			}
		}

		throw new ValueParser.Exception(ValueParser.messages[3] + sValues + ValueParser.messages[2] + listValues);
	}

	/**
	 * Utility function to construct a point only from the x,y attributes.
	 *
	 * @param sValues A string with the x and y values
	 */
	public static Point2D parsePoint2D(String sValues) throws Exception {
		float[] f = parseFloatArray(sValues, 2);
		return new Point2D.Float(f[0], f[1]);
	}

	/**
	 * Utility function to construct a point only from the x,y attributes.
	 *
	 * @param sValues A string with the x and y values
	 */
	public static Point parsePoint(String sValues) throws Exception {
		int[] i = parseIntArray(sValues, 2);
		return new Point(i[0], i[1]);
	}

	/**
	 * Utility function to construct a dimension only from the width, height attributes.
	 *
	 * @param sValues A string with the width and height values
	 */
	public static Dimension parseDimension(String sValues) throws Exception {
		int[] i = parseIntArray(sValues, 2);
		return new Dimension(i[0], i[1]);
	}

	/**
	 * Utility function to construct an RGB color only from an r, g, b string.
	 *
	 * @param sValues A string with the r, g and b values
	 */
	public static Color parseColor(String sValues) throws Exception {
		int[] i = parseIntArray(sValues, 3);
		return new Color(i[0], i[1], i[2]);
	}

	public static AffineTransform parseAffineTransform(String sValues) throws Exception {
		double[] d = parseDoubleArray(sValues, 6, " ");
		return new AffineTransform(d);
	}

	// Decodes the message texts.
	static {
		final String[] encoded = { "", "", "", "", "", "" };
		final char[] key = { 'i', 'w', '\u007f', '\u0002', '[' };
		final String[] array = new String[6];
		for (int n = 0; n < array.length; n++) {
			final char[] charArray = encoded[n].toCharArray();
			for (int k = 0; k < charArray.length; k++) {
				charArray[k] = (char) (charArray[k] ^ key[k % 5]);
			}
			array[n] = new String(charArray).intern();
		}
		messages = array;
	}
}
