/*
 * Holds one finished distance measurement and paints it: yellow crosshairs at both ends, a dashed
 * line between them and a filled label box at the midpoint.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

public class Distance extends AbstractMeasurement {

    /**
     * Stored as given, so later changes to these Point objects move what draw paints.
     */
    final Point start;
    final Point end;
    final String units;
    final float value;

    public Distance(Point s, Point e, String label, float value, String units) {
        this.start = s;
        this.end = e;
        this.label = label;
        this.value = value;
        this.units = units;
    }

    @Override
    public void draw(Graphics2D g2d) {
        // turn on antialiasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // draw measurement line
        g2d.setColor(Color.yellow);
        Tool.drawCrosshair(g2d, start);
        Tool.drawCrosshair(g2d, end);
        g2d.setStroke(Tool.dashStroke);
        g2d.drawLine(start.x, start.y, end.x, end.y);

        // draw label
        g2d.setFont(labelFont);
        final FontMetrics fm = g2d.getFontMetrics();

        int flag = Viewer.flag;
        if (flag != 0) {
            return;
        }
        // The label box is placed once, on the first draw, and reused after that. Its y comes from
        // getStringBounds, which is negative above the baseline: with ends (10,20) and (30,60) the
        // midpoint is (20,40), and a bounds y of -12 puts the box top at 28.
        if (this.bounds == null) {
            this.bounds = fm.getStringBounds(label, g2d);
            final int x = (start.x + end.x) / 2;
            final int y = (start.y + end.y) / 2;
            bounds.setRect(x, bounds.getY() + y, bounds.getWidth() + 2.0, bounds.getHeight() - 2.0);
        }

        g2d.setColor(new Color(220, 220, 0));
        g2d.fill(bounds);

        g2d.setColor(Color.black);
        g2d.drawString(label, (float) bounds.getX() + 1, (float) (bounds.getY() + fm.getAscent() - 3));
    }

    // get the value of this measurement
    @Override
    public float getValue() {
        return value;
    }

    // get the units of this measurement
    @Override
    public String getUnits() {
        int flag = Viewer.flag;
        if (flag != 0) {
            return units;
        }
        // A missing unit is reported as an empty string rather than null.
        if (units == null) {
            return "";
        }
        return units;
    }
}
