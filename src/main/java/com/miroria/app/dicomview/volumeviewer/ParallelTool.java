/*
 * Lets the user measure the perpendicular distance between a base line and a line parallel to it
 * on an ImageCanvas. Presses drive a state machine: from idle state 0 a left press fixes the start
 * point and enters state 2, where motion moves the base line's end point. A second press fixes it
 * and enters state 3, where motion moves a control point. A third press stores a Parallel
 * measurement in the view and returns to 0. The preview is drawn in XOR mode, so each update calls
 * draw once to erase the old figure and again after changing the point.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.vecmath.Vector2f;

import sun.java2d.loops.XORComposite;

public class ParallelTool extends Tool {
    /**
     * Only 0, 2 and 3 are ever set; draw paints nothing unless the state is 2 or 3.
     */
    int state;
    Point startPoint, endPoint, controlPoint;
    /**
     * Pixel distance set by the last state-3 draw; NaN until one has run, and converted with
     * view.pix2mm when the measurement is stored.
     */
    double measuredLength = Double.NaN;

    public ParallelTool(ImageCanvas v) {
        super(v);
    }

    public void activate() {
        super.activate();
        state = 0;
    }

    public void mousePressed(MouseEvent e) {
        // While a stored measurement is selected, presses are ignored so no new measurement
        // starts.
        if (view.hasSelectedMeasurement()) return;

        if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
            // Erase the state-3 figure, then redraw only the base line so another control point
            // can be chosen.
            if (state == 3) { // drop control point
                draw();
                state = 2;
                draw();
            } else if (state == 2) { // cancel measurement
                // A repaint, not an XOR redraw, clears the preview from the canvas.
                state = 0;
                view.repaint();
            }
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1 | e.isConsumed()) return;

        if (state == 0) { // start measurement
            startPoint = e.getPoint();
            // The end point starts equal to the start point, so draw shows only the start
            // crosshair until the mouse moves.
            endPoint = new Point(startPoint);
            state = 2;
            draw(); // draw start point
        } else if (state == 2) { // start control point
            // Erase the state-2 figure before the end point is replaced.
            draw();
            endPoint = e.getPoint();
            controlPoint = new Point(endPoint);
            state = 3;
            draw(); // draw new control point
        } else if (state == 3) { // end measurement (adds permanently to view)
            String label = view.getMeasurementLabel();

            if (label == null) label = strings[0];

            // The distance is whatever the last draw call computed, converted from pixels by the
            // view.
            Parallel measurement = new Parallel(startPoint,
              endPoint,
              controlPoint,
              label,
              view.pix2mm((float) measuredLength),
              strings[1]);
            view.addMeasurement(measurement);
            state = 0;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (view.hasSelectedMeasurement()) return;

        Point p = e.getPoint();
        Rectangle r = view.getSelectedRectangle();

        // Points outside the selected rectangle are ignored, so preview points stay inside the
        // area draw clips to.
        if (!r.contains(p)) return;

        if (state == 2) {
            draw(); // erase old measurement;
            endPoint = p;
            draw(); // draw new measurement
        } else {
            draw(); // erase old control point;
            controlPoint = p;
            draw(); // draw new control point
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (view.hasSelectedMeasurement()) return;

        Point p = e.getPoint();

        if (view.inImage(p)) {
            view.setCursor(cursor);
        } else {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // With no measurement under way there is nothing to track.
        if (state == 0) return;

        Rectangle r = view.getSelectedRectangle();

        if (!r.contains(p)) return;

        if (state == 2) {
            draw(); // erase old measurement
            endPoint = p;
            draw(); // draw new measurement
        } else {
            draw(); // erase old control point
            controlPoint = p;
            draw(); // draw new control point
        }
    }

    /**
     * Calling this twice with unchanged points and state leaves the XOR-painted canvas as it was,
     * which is how every caller erases.
     */
    void draw() {
        if (state != 2 && state != 3) return; // nothing to draw

        Graphics2D g2d = (Graphics2D) view.getGraphics();
        Rectangle r = view.getSelectedRectangle();

        g2d.setXORMode(Color.green);
        g2d.setPaint(Color.black);

        XORComposite c = (XORComposite) g2d.getComposite();

        // With a nonzero alpha mask, the rectangle is repainted in normal mode first and the
        // figure is drawn in plain green.
        if (c.getAlphaMask() != 0) {
            g2d.setPaintMode();
            view.paintImmediately(r);
            g2d.setPaint(Color.green);
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Set on every call because drawCrosshair leaves a solid 1-pixel stroke behind.
        g2d.setStroke(dashStroke);

        // Saved so each exit path can restore the caller's clip.
        Shape oldClip = g2d.getClip();

        g2d.setClip(r); // clip to selected rectangle

        double slope = 0.0;

        if (startPoint.y == endPoint.y) {
            g2d.drawLine(r.x, startPoint.y, r.x + r.width, startPoint.y);
        } else if (startPoint.x == endPoint.x) {
            g2d.drawLine(startPoint.x, r.y + 1, startPoint.x, r.y + r.height - 2);
            slope = Double.POSITIVE_INFINITY;
        } else {
            // Example: start (0,0), end (10,5) gives slope (0-5)/(0-10) = 0.5; with r.x 0 and
            // width 100, ly = 5 - 10*0.5 = 0 and ry = 5 + 90*0.5 = 50, so the line runs from (0,0)
            // to (100,50) across the rectangle.
            slope = (startPoint.y - endPoint.y) / (startPoint.x - (double) endPoint.x);

            int ly = (int) (endPoint.y - (endPoint.x - r.x) * slope);
            int ry = (int) (endPoint.y - (endPoint.x - r.x - r.width) * slope);

            g2d.drawLine(r.x, ly, r.x + r.width, ry);
        }

        // State 2 shows the base line and crosshairs at its ends, only one when the end still
        // equals the start.
        if (state == 2) {
            drawCrosshair(g2d, startPoint);
            if (startPoint.equals(endPoint)) {
                g2d.setClip(oldClip);
                g2d.setPaintMode();
                return;
            }
            drawCrosshair(g2d, endPoint);
            g2d.setClip(oldClip);
            g2d.setPaintMode();
            return;
        }

        // Horizontal base line: the parallel runs horizontally through the control point and the
        // distance is the vertical gap; a control point on the base line gets only its crosshair.
        if (slope == 0) {
            if (controlPoint.y == startPoint.y) {
                drawCrosshair(g2d, controlPoint);
                g2d.setClip(oldClip);
                g2d.setPaintMode();
                return;
            }
            g2d.drawLine(r.x + 1, controlPoint.y, r.x + r.width - 2, controlPoint.y);
            g2d.drawLine(controlPoint.x, controlPoint.y, controlPoint.x, endPoint.y);
            measuredLength = Math.abs(endPoint.y - controlPoint.y);
            drawCrosshair(g2d, controlPoint);
            g2d.setClip(oldClip);
            g2d.setPaintMode();
            return;
        }

        // Vertical base line: the same as the horizontal case with x and y swapped.
        if (Double.isInfinite(slope)) {
            if (controlPoint.x == startPoint.x) {
                drawCrosshair(g2d, controlPoint);
                g2d.setClip(oldClip);
                g2d.setPaintMode();
                return;
            }
            g2d.drawLine(controlPoint.x, r.y + 1, controlPoint.x, r.y + r.height - 2);
            g2d.drawLine(controlPoint.x, controlPoint.y, endPoint.x, controlPoint.y);
            measuredLength = Math.abs(endPoint.x - controlPoint.x);
            drawCrosshair(g2d, controlPoint);
            g2d.setClip(oldClip);
            g2d.setPaintMode();
            return;
        }

        int ly = (int) (controlPoint.y - (controlPoint.x - r.x) * slope);
        int ry = (int) (controlPoint.y - (controlPoint.x - r.x - r.width) * slope);

        // draw parallel line through control point

        g2d.drawLine(r.x, ly, r.x + r.width, ry);

        // draw perpendicular to parallel line.

        Vector2f lineUnit = new Vector2f(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        lineUnit.normalize();

        Vector2f controlPointVec = new Vector2f(controlPoint.x - startPoint.x,
          controlPoint.y - startPoint.y);

        // Projects the control point's offset onto the base line. Example: start (0,0), end (4,4),
        // control (0,4): unit (0.707,0.707), dot 2.83, projection (2,2).
        lineUnit.scale(lineUnit.dot(controlPointVec));

        Vector2f controlPointProjectVec = new Vector2f(controlPointVec);

        controlPointProjectVec.sub(lineUnit);
        // Offset minus projection is the perpendicular part, whose length is the distance between
        // the lines: (-2,2), length 2.83 in the example.
        measuredLength = controlPointProjectVec.length();

        // scaleAdd(-1, v) turns the perpendicular back into the projection; adding the start point
        // gives the foot on the base line, (2,2) in the example.
        controlPointProjectVec.scaleAdd(-1, controlPointVec);

        Vector2f refPt = new Vector2f(startPoint.x, startPoint.y);

        controlPointProjectVec.add(refPt);
        int x = Math.round(controlPointProjectVec.x);
        int y = Math.round(controlPointProjectVec.y);

        g2d.drawLine(controlPoint.x, controlPoint.y, x, y);
        drawCrosshair(g2d, controlPoint);
        g2d.setClip(oldClip);
        g2d.setPaintMode();
    }

    /**
     * Index 0 is the fallback measurement label and index 1 is passed to Parallel alongside the
     * value.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String constant = "";
        int switcher = -1;
        // Each pass XORs every character with a key chosen by its position modulo 5 and stores the
        // result; the first pass fills index 0, the second fills index 1 and leaves the loop.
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
                            key = 50;
                            break;
                        case 1:
                            key = 1;
                            break;
                        case 2:
                            key = 88;
                            break;
                        case 3:
                            key = 102;
                            break;
                        default:
                            key = 8;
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
