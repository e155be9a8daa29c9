package com.miroria.app.dicomview.utils;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import javax.vecmath.Vector2f;

public class Path extends Path2D.Float {
	public static boolean abortFlag;

	private static final String errorMessage;

	static {
		char[] e = "".toCharArray();
		int i, n = e.length;

		for (i = 0; n > i; i++)
			switch (i % 5) {
			case 0:
				e[i] ^= '\u0005';
				break;
			case 1:
				e[i] ^= '\u0057';
				break;
			case 2:
				e[i] ^= '\u006a';
				break;
			case 3:
				e[i] ^= '\u005e';
				break;
			default:
				e[i] ^= '\u007d';
				break;
			}

		errorMessage = new String(e).intern();
	}

	public Path() {
	}

	public boolean isSelfIntersecting() {
		return true;
	}

	public Vector2f[] getFlatPath() {
		ArrayList tmplist = new ArrayList();
		float[] segment = new float[6];
		PathIterator pi = this.getPathIterator(null);

		while (!pi.isDone()) {
			int segmentType = pi.currentSegment(segment);

			if ((segmentType == PathIterator.SEG_MOVETO) || (segmentType == PathIterator.SEG_LINETO))
				tmplist.add(new Vector2f(segment[0], segment[1]));
			else if (segmentType == PathIterator.SEG_CLOSE) {
				if (tmplist.size() > 0)
					tmplist.add(new Vector2f((Vector2f)tmplist.get(0)));
			} else
				throw (new RuntimeException(errorMessage));
			pi.next();
		}
		return ((Vector2f[])tmplist.toArray(new Vector2f[tmplist.size()]));
	}

	public float pathLength() {
		Vector2f[] vertices = this.getFlatPath();

		if (vertices.length < 2)
			return (0);

		float distance = 0;
		Vector2f currentVertex, prevVertex;

		for (int i = 1; i < vertices.length; i++) {
			currentVertex = new Vector2f(vertices[i]);
			prevVertex = vertices[i - 1];
			currentVertex.sub(prevVertex);
			distance += currentVertex.length();
		}
		return (distance);
	}

	// Shoelace formula over the flattened vertices
	private float signedArea() {
		Vector2f[] vertices = this.getFlatPath();

		float area = 0;

		for (int i = 1; i < vertices.length; i++)
			area += (vertices[i].y * vertices[i - 1].x - vertices[i - 1].y * vertices[i].x);
		area /= 2;

		return (Math.abs(area));
	}

	// Counts the integer points of the bounding box that lie inside the path
	private int countContainedPoints() {
		int i = 0;
		int y;
		Rectangle bounds = this.getBounds();
		int x = bounds.x;

		while (x < bounds.x + bounds.width) {
			y = bounds.y;
			while (y < bounds.y + bounds.height) {
				if (this.contains(x, y))
					i++;
				y++;
			}
			x++;
		}
		return (i);
	}

	public float area() {
		if (this.isSelfIntersecting())
			return (countContainedPoints());
		else
			return (signedArea());
	}
}
