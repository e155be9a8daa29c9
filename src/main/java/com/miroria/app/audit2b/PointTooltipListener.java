/*
 * Shows in the owner's infoArea the labels of all chart points near the mouse pointer,
 * comma-separated.
 */
package com.miroria.app.audit2b;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;

class PointTooltipListener extends MouseMotionAdapter {
    final ConfigPanel owner;

	PointTooltipListener(final ConfigPanel chart) {
        owner = chart;
	}

	public void mouseMoved(MouseEvent me) {
		String s = "";
		Point p = me.getPoint();
		// The 6x6 box around the pointer: at (100,50) it matches points with x 97..102 and y
		// 47..52.
		Rectangle rect = new Rectangle(p.x - 3, p.y - 3, 6, 6);

		Enumeration e = owner.labels.keys();
		Object object;
		Point point;
		while (e.hasMoreElements()) {
			object = e.nextElement();
			point = (Point)object;
			if (rect.contains(point)) {
				// Once a point is hit while glassBoxFlag is set, infoArea is left unchanged.
				if (AuditFrame.glassBoxFlag) {
					return;
				}
				if (s.length() > 0) {
					s += ",";
				}
				s += owner.labels.get(point);
			}
		}
		owner.infoArea.setText(s);
	}
}
