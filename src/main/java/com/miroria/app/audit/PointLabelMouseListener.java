/*
 * Shows the labels of all plotted points within a few pixels of the mouse in the panel's info
 * area, joined by commas, and clears the text when no point is near.
 */
package com.miroria.app.audit;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;

class PointLabelMouseListener extends MouseMotionAdapter {

    final BaseChartPanel panel;

    PointLabelMouseListener(BaseChartPanel basechartpanel) {
        super();
        panel = basechartpanel;
    }

    public void mouseMoved(MouseEvent mouseevent) {
        final boolean loaded = AuditFrame.loaded;
        String s = "";
        Point point = mouseevent.getPoint();
        // Example: the cursor at (100, 50) gives a box covering x 97–102 and y 47–52, since
        // Rectangle.contains excludes the right and bottom edges.
        Rectangle rectangle = new Rectangle(point.x - 3, point.y - 3, 6, 6);
        // Labels are joined in the order this key enumeration yields them.
        for(Enumeration<Point> enumeration = panel.pointLabels.keys(); enumeration.hasMoreElements(); ) {
            Point point1 = enumeration.nextElement();
            if(!rectangle.contains(point1)) {
            	continue;
            }
            if (loaded) {
            	return;
            }
            String s1 = s;
            if (!loaded) {
            	if(s1.length() > 0) {
                    s1+=",";
                }
            	s1+=panel.pointLabels.get(point1);
            }
            s = s1;
            if (loaded) {
            	break;
            }
        }
        panel.infoArea.setText(s);
    }
}
