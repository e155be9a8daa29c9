/*
 * Two-point arrow annotation that serializes to a DOM element with four integer coordinate
 * attributes and is rebuilt from one. Drawing and hit testing both use ArrowTool.createArrowShape,
 * so what is painted and what counts as a hit share one geometry.
 */
package com.miroria.app.dicomview.annotation;

import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Arrow extends Annotation {
    /**
     * The arrowhead is drawn at end, the tail at start.
     */
    Point start;
    Point end;

    public Arrow(String targetID, Point start, Point end) {
        super(targetID);
        this.start = start;
        this.end = end;
    }

    @Override
    public Element createElement(Document d) {
        // fromElement reads the same table indices, so the pairing x1→2, y1→3, x2→4, y2→1 must
        // stay identical in both methods or coordinates get swapped on reload.
        Element se = d.createElement(strings[5]);
        se.setAttribute(strings[2], String.valueOf(start.x));
        se.setAttribute(strings[3], String.valueOf(start.y));
        se.setAttribute(strings[4], String.valueOf(end.x));
        se.setAttribute(strings[1], String.valueOf(end.y));
        return se;
    }

    @Override
    public boolean hitTest(Point p) {
        return ArrowTool.createArrowShape(start, end).contains(p);
    }

    static Arrow fromElement(String targetID, Element e) {

        int x1;
        int y1;
        int x2;
        int y2;

        // A null target ID throws IllegalArgumentException. A missing attribute comes back from
        // the DOM as an empty string, so it fails in Integer.parseInt with NumberFormatException,
        // as does any non-numeric value.
        if (targetID != null) {
            x1 = Integer.parseInt(e.getAttribute(strings[2]));
            y1 = Integer.parseInt(e.getAttribute(strings[3]));
            x2 = Integer.parseInt(e.getAttribute(strings[4]));
            y2 = Integer.parseInt(e.getAttribute(strings[1]));
            return new Arrow(targetID, new Point(x1, y1), new Point(x2, y2));
        } else {
            throw new IllegalArgumentException(strings[6]);
        }
    }

    @Override
    public void draw(Graphics2D g2) {
        // Saves the colour and antialiasing hint and restores both after filling, leaving the
        // caller's Graphics2D as it was. The fill colour comes from a property lookup with yellow
        // as the default.
        Color c = g2.getColor();
        g2.setColor(AProperties.getColor(strings[0], Color.yellow));
        Object mode = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fill(ArrowTool.createArrowShape(start, end));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, mode);
        g2.setColor(c);
    }

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR masking of the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
