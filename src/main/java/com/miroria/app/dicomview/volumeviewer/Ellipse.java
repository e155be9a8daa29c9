/*
 * Holds one finished ellipse measurement and paints it as a dashed yellow oval turned by an angle
 * about its centre, with a filled label box on its rim. The units text is one static value shared
 * by every instance.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

public class Ellipse extends AbstractMeasurement {
    final double angle;
    final float value;
    final int width;
    final int height;
    final Point centre;
    private static final String units;

    public Ellipse(Point centre, int w, int h, double angle, float value, String label) {
        this.label = label;
        this.value = value;
        this.width = w;
        this.height = h;
        this.angle = angle;
        // The centre is copied, so the caller can reuse its Point without moving this ellipse.
        this.centre = new Point(centre);
    }

    @Override
    public void draw(Graphics2D g2d) {
        // turn on antialiasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // draw measurement ellipse
        g2d.setColor(Color.yellow);
        g2d.setStroke(Tool.dashStroke);
        // Translating first and then rotating turns the oval about its own centre; the two undo
        // steps run in reverse order so the label below is placed in unrotated screen coordinates.
        g2d.translate(centre.x, centre.y);
        g2d.rotate(angle);
        // Integer halves: a width of 7 gives -3, so the oval spans -3 to 4.
        g2d.drawOval(-width/2, -height/2, width, height);
        g2d.rotate(-angle);
        g2d.translate(-centre.x, -centre.y);

        // draw label
        g2d.setFont(labelFont);
        final FontMetrics fm = g2d.getFontMetrics();
        int flag = Viewer.flag;
        if (flag != 0) {
            return;
        }

        if (bounds == null) {
            this.bounds = fm.getStringBounds(label, g2d);
            // The label goes at the end of the height axis that points up at angle zero: height 40
            // at angle 0 gives offset (0, 20), so the box sits above the centre; at π/2 it gives
            // (20, 0), to the right. Like Distance, the box is placed only on the first draw.
            int x = (int) (height / 2 * Math.sin(angle));
            int y = (int) (height / 2 * Math.cos(angle));
            bounds.setRect(centre.x + x, bounds.getY() + centre.y - y, bounds.getWidth() + 2.0, bounds.getHeight() - 2.0);
        }

        g2d.setColor(new Color(220, 220, 0));
        g2d.fill(bounds);

        g2d.setColor(Color.black);
        g2d.drawString(label, (float)bounds.getX()+1, (float)(bounds.getY()+fm.getAscent()-3));
    }

    // get the label of this measurement
    @Override
    public String getLabel() {
        return label;
    }

    // get the value of this measurement
    @Override
    public float getValue() {
        return value;
    }

    // get the units of this measurement
    @Override
    public String getUnits() {
        return units;
    }

    // decode the XOR-obfuscated string constant
    static {
        // Each character is XORed with a mask that cycles through five values by its position
        // modulo 5.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
            case 0:
                mask = 103;
                break;
            case 1:
                mask = 8;
                break;
            case 2:
                mask = 7;
                break;
            case 3:
                mask = 51;
                break;
            default:
                mask = 56;
                break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        units = new String(chars).intern();
    }
}
