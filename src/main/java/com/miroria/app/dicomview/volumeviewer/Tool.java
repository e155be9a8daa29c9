/*
 * Base for mouse-driven tools on an ImageCanvas: a tool receives canvas events only between
 * activate and deactivate, and each subclass implements draw for its own preview. It also holds
 * state that every tool shares: one custom cursor made by the first constructor that finds none, a
 * dashed stroke, and crosshair helpers for subclasses to call while drawing.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public abstract class Tool extends MouseAdapter {
    ImageCanvas view;

    Tool(ImageCanvas view) {
        this.view = view;
        // Because the cursor is static it is built at most once, from a class resource named by
        // strings[1], with hotspot (17,17) and name strings[0].
        if (cursor == null) {
            ImageIcon cursorIcon = new ImageIcon(getClass().getResource(strings[1]));
            Point center = new Point(17, 17);
            cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorIcon.getImage(), center, strings[0]);
        }
    }

    public void activate() {
        // Both listener kinds are needed: presses arrive through the mouse listener, moves and
        // drags through the motion listener.
        view.addMouseListener(this);
        view.addMouseMotionListener(this);
    }

    public void deactivate() {
        view.removeMouseListener(this);
        view.removeMouseMotionListener(this);
    }

    abstract void draw();

    /**
     * Draws four 3-pixel arms 3 to 5 pixels from p, leaving the centre and its neighbours clear so
     * the point itself stays visible. It replaces the caller's stroke with a solid 1-pixel one and
     * leaves it set.
     */
    static void drawCrosshair(Graphics2D g2d, Point p) {
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine(p.x - 5, p.y, p.x - 3, p.y);
        g2d.drawLine(p.x + 3, p.y, p.x + 5, p.y);
        g2d.drawLine(p.x, p.y - 5, p.x, p.y - 3);
        g2d.drawLine(p.x, p.y + 3, p.x, p.y + 5);
    }

    /**
     * Same crosshair for fractional points; the int casts truncate each coordinate toward zero.
     */
    static void drawCrosshair(Graphics2D g2d, Point2D p) {
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine((int) p.getX() - 5, (int) p.getY(), (int) p.getX() - 3, (int) p.getY());
        g2d.drawLine((int) p.getX() + 3, (int) p.getY(), (int) p.getX() + 5, (int) p.getY());
        g2d.drawLine((int) p.getX(), (int) p.getY() - 5, (int) p.getX(), (int) p.getY() - 3);
        g2d.drawLine((int) p.getX(), (int) p.getY() + 3, (int) p.getX(), (int) p.getY() + 5);
    }

    static Cursor cursor;

    static float[] dashPattern = {4.0f, 3.0f};
    /**
     * Shared 1.5-pixel dashed stroke: 4 units on, 3 off, starting 1 unit into the pattern.
     */
    static BasicStroke dashStroke = new BasicStroke(1.5f, // Line width
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, // Miter limit
            dashPattern, // Dash pattern
            1.0f);      // Dash phase

    /**
     * Filled by the static initializer, which XORs each character with a key chosen by its
     * position modulo 5; index 1 names the cursor image resource and index 0 names the cursor.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String constant = "";
        int switcher = -1;
        decoding:
        while (true) {
            char[] work = constant.toCharArray();
            int length = work.length;
            int k = 0;
            // a string of one character is decoded before the length is checked
            boolean checkLength = length != 1;
            while (true) {
                if (!checkLength) {
                    int key;
                    switch (k % 5) {
                        case 0:
                            key = 10;
                            break;
                        case 1:
                            key = 120;
                            break;
                        case 2:
                            key = 50;
                            break;
                        case 3:
                            key = 27;
                            break;
                        default:
                            key = 33;
                            break;
                    }
                    work[k] = (char) (work[k] ^ key);
                    k++;
                    checkLength = true;
                    continue;
                }
                if (length <= k) {
                    String value = new String(work).intern();
                    switch (switcher) {
                        case 0:
                            decoded[index] = value;
                            break decoding;
                        default:
                            decoded[index] = value;
                            index = 1;
                            constant = "";
                            switcher = 0;
                            continue decoding;
                    }
                }
                checkLength = false;
            }
        }
        strings = decoded;
    }
}
