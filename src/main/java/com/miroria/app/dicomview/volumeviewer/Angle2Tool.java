/*
 * Lets the user measure the angle between two lines on an image canvas by clicking four points:
 * the first two define one line and the next two define the other. The step field drives a small
 * state machine: left clicks fix a point and advance, middle or right clicks step back, and mouse
 * moves or drags shift whichever point is still pending. Each change calls draw once to erase the
 * XOR preview and again after the update to redraw it. On the fourth click the signed angle from
 * the first line to the second is computed and handed to the view as a new Angle2 measurement.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;

import sun.java2d.loops.XORComposite;

public class Angle2Tool extends Tool {
    /**
     * Progress of the current measurement, 0 to 3: at 1 firstEnd follows the mouse, at 2
     * secondStart follows it, at 3 secondEnd follows it; 0 means no point is pending.
     */
    int step;

    Point firstStart;

    Point firstEnd;

    Point secondStart;

    Point secondEnd;

    /**
     * Last computed angle in degrees, kept between measurements; it starts as NaN and is
     * overwritten only when the two lines intersect.
     */
    float value = Float.NaN;
    
    private static final String defaultLabel;
    
    static {
        // Built once at class load by XORing each character with a key chosen by its index modulo
        // 5, then interned; used as the label when the view supplies none.
        char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 105;
                    break;
            }
            charArray[i] ^= key;
        }
        defaultLabel = (new String(charArray)).intern();
    }

    public Angle2Tool(ImageCanvas view) {
        super(view);
    }

    @Override
    public void activate() {
        super.activate();

        // Resetting to 0 means the next left click begins a fresh first line.
        step = 0;
    }

    @Override
    public void mousePressed(MouseEvent event) {
    	// if there is a selected measurement, do nothing
        if (view.hasSelectedMeasurement())
            return;

        // middle or right mouse button steps back to the previous point
        if ((event.getButton() == MouseEvent.BUTTON2) || (event.getButton() == MouseEvent.BUTTON3)) {
            // Each branch erases the preview with draw before changing step and redraws it after,
            // so the XOR lines on screen match the state; from step 1 or 0 the preview is only
            // erased.
            if (step == 3) {
                draw();
                step = 2;
                draw();
            }
            else if (step == 2) {
                draw();
                step = 1;
                draw();
            }
            else {
                draw();
                step = 0;
            }

            return;
        }

        // Consumed events are ignored, so a press already handled by another listener adds no
        // point.
        if ((event.getButton() == MouseEvent.BUTTON1) && !event.isConsumed()) {
            if (step == 0) {
                firstStart = event.getPoint();
                // The end starts on the start point, so the first preview line is horizontal until
                // the mouse moves.
                firstEnd = new Point(firstStart);

                step = 1;

                draw();
            }
            else if (step == 1) {
                draw();
                firstEnd = event.getPoint();
                // secondStart is seeded from the clicked end of line one and then moved by the
                // mouse.
                secondStart = new Point(firstEnd);

                step = 2;

                draw();
            }
            else if (step == 2) {
                draw();
                secondStart = event.getPoint();
                secondEnd = new Point(secondStart);

                step = 3;

                draw();
            }
            else if (step == 3) {
                // Erase the preview before the measurement is stored and step returns to 0.
                draw();
                secondEnd = event.getPoint();

                String massagedLabel = view.getMeasurementLabel();
                if (massagedLabel == null)
                    massagedLabel = defaultLabel;

                // Each line is written as m*x + n*y = k, with m = dy and n = -dx from its two
                // points; Cramer's rule then gives the intersection, truncated to int.
                int m1 = firstEnd.y - firstStart.y;
                int n1 = firstStart.x - firstEnd.x;
                int k1 = m1 * firstStart.x + n1 * firstStart.y;
                int m2 = secondEnd.y - secondStart.y;
                int n2 = secondStart.x - secondEnd.x;
                int k2 = m2 * secondStart.x + n2 * secondStart.y;

                double det = m1 * n2 - m2 * n1;
                // parallel lines leave the previous value unchanged
                if (det != 0) {
                    int x = (int) ((n2 * k1 - n1 * k2) / det);
                    int y = (int) ((m1 * k2 - m2 * k1) / det);

                    // Each angle is the direction from the intersection to the line's start point,
                    // with y negated so angles grow counterclockwise on screen; atan covers only
                    // -90 to 90, so a start left of the intersection adds 180, and negatives are
                    // shifted into 0 to 360.
                    double theta1 = Math.atan((double) (y - firstStart.y) / (firstStart.x - x));
                    double theta2 = Math.atan((double) (y - secondStart.y) / (secondStart.x - x));

                    theta1 = ((180.0 * theta1 / Math.PI));
                    if ((firstStart.x - x) < 0)
                        theta1 = 180.0 + theta1;
                    theta2 = ((180.0 * theta2 / Math.PI));
                    if ((secondStart.x - x) < 0)
                        theta2 = 180.0 + theta2;

                    if (theta1 < 0)
                        theta1 = theta1 + 360.0;
                    if (theta2 < 0)
                        theta2 = theta2 + 360.0;

                    // Example: firstStart (10,0), firstEnd (0,0), secondStart (0,10), secondEnd
                    // (0,0) meet at (0,0); theta1 is 0, theta2 is atan(-10/0.0) = -90, shifted to
                    // 270, so value 270 wraps to -90.
                    value = (float) (theta2 - theta1);

                    if (Math.abs(value) > 180.0f) {
                        if (value > 0.0f)
                            value -= 360.0f;
                        else
                            value += 360.0f;
                    }
                }

                Angle2 measurement = new Angle2(firstStart, firstEnd, secondStart, secondEnd, massagedLabel, value);
                view.addMeasurement(measurement);

                step = 0;
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (view.hasSelectedMeasurement())
            return;

        Point p = event.getPoint();
        // Positions outside the selected rectangle are ignored, leaving the pending point where it
        // was.
        if (view.getSelectedRectangle().contains(p)) {
            if (step == 1) {
                draw();
                firstEnd = p;
                draw();
            }
            if (step == 2) {
                draw();
                secondStart = p;
                draw();
            }
            if (step == 3) {
                draw();
                secondEnd = p;
                draw();
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        if (view.hasSelectedMeasurement())
            return;

        Point p = event.getPoint();
        if (view.inImage(p)) {
            view.setCursor(cursor);
        }
        else {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Same pending-point update as mouseDragged, so points can be placed by moving and
        // clicking as well as by dragging.
        if (view.getSelectedRectangle().contains(p)) {
            if (step == 1) {
                draw();
                firstEnd = p;
                draw();
            }
            if (step == 2) {
                draw();
                secondStart = p;
                draw();
            }
            if (step == 3) {
                draw();
                secondEnd = p;
                draw();
            }
        }
    }

    @Override
    void draw() {
        // XOR mode against green makes any shape drawn twice vanish, which is how callers erase
        // the previous preview.
        Graphics2D g = (Graphics2D) view.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.black);
        g.setXORMode(Color.green);
        Rectangle r = view.getSelectedRectangle();
        // When the composite's alpha mask is nonzero, the rectangle is repainted at once and
        // drawing switches to plain green paint instead of XOR.
        if (((XORComposite) g.getComposite()).getAlphaMask() != 0) {
            g.setPaintMode();
            view.paintImmediately(r);
            g.setPaint(Color.green);
        }

        // Clipping to the selected rectangle keeps the extended lines inside it; the clip is
        // cleared on every return path.
        g.setClip(r);

        if (step >= 1) {
            if (step == 1)
                drawCrosshair(g, firstStart);

            g.setStroke(dashStroke);
            // Lines are extended across the whole rectangle rather than drawn between their two
            // points; vertical lines are handled apart because the slope would divide by zero.
            if (firstStart.y == firstEnd.y) {
                g.drawLine(r.x + 1, firstStart.y, r.x + r.width - 2, firstStart.y);
            }
            else if (firstStart.x == firstEnd.x) {
                g.drawLine(firstStart.x, r.y + 1, firstStart.x, r.y + r.height - 2);
            }
            else {
                // Example: firstStart (0,0), firstEnd (10,10), r at x 0 with width 100 gives m 1,
                // y1 0 and y2 100, a diagonal from corner to corner.
                double m = (((double) (firstStart.y - firstEnd.y)) / (double) (firstStart.x - firstEnd.x));
                int y1 = (int) (firstEnd.y - m * ((firstEnd.x - r.x)));
                int y2 = (int) (firstEnd.y - m * ((firstEnd.x - r.x) - r.width));
                g.drawLine(r.x, y1, r.x + r.width, y2);
            }
        }

        if (step != 3) {
            g.setClip(null);
            return;
        }

        // The second line and the arc appear only at step 3, once secondStart is fixed.
        drawCrosshair(g, secondStart);

        g.setStroke(dashStroke);
        if (secondStart.y == secondEnd.y) {
            g.drawLine(r.x + 1, secondStart.y, r.x + r.width - 2, secondStart.y);
        }
        else if (secondStart.x == secondEnd.x) {
            g.drawLine(secondStart.x, r.y + 1, secondStart.x, r.y + r.height - 2);
        }
        else {
            double m = (((double) (secondStart.y - secondEnd.y)) / (double) (secondStart.x - secondEnd.x));
            int y1 = (int) (secondEnd.y - m * ((secondEnd.x - r.x)));
            int y2 = (int) (secondEnd.y - m * ((secondEnd.x - r.x) - r.width));
            g.drawLine(r.x, y1, r.x + r.width, y2);
        }

        // Same intersection and angle math as mousePressed, recomputed from the live secondEnd;
        // parallel lines leave out the arc.
        int m1 = firstEnd.y - firstStart.y;
        int n1 = firstStart.x - firstEnd.x;
        int k1 = m1 * firstStart.x + n1 * firstStart.y;
        int m2 = secondEnd.y - secondStart.y;
        int n2 = secondStart.x - secondEnd.x;
        int k2 = m2 * secondStart.x + n2 * secondStart.y;

        int x = 0;
        int y = 0;
        double det = m1 * n2 - m2 * n1;
        if (det != 0) {
            x = (int) ((n2 * k1 - n1 * k2) / det);
            y = (int) ((m1 * k2 - m2 * k1) / det);
        }
        else {
            g.setClip(null);
            return;
        }
        double theta1 = Math.atan((double) (y - firstStart.y) / (firstStart.x - x));
        double theta2 = Math.atan((double) (y - secondStart.y) / (secondStart.x - x));

        theta1 = ((180.0 * theta1 / Math.PI));
        if ((firstStart.x - x) < 0)
            theta1 = 180.0 + theta1;
        theta2 = ((180.0 * theta2 / Math.PI));
        if ((secondStart.x - x) < 0)
            theta2 = 180.0 + theta2;

        if (theta1 < 0)
            theta1 = theta1 + 360.0;
        if (theta2 < 0)
            theta2 = theta2 + 360.0;

        // sweep the shorter way round
        double extent = theta2 - theta1;
        if (Math.abs(extent) > 180.0) {
            if (extent > 0.0)
                extent -= 360.0;
            else
                extent += 360.0;
        }

        // An arc of radius 16 centred on the intersection, starting at theta1 and sweeping the
        // signed extent, so it shows the same angle the click would store.
        Arc2D.Double arc = new Arc2D.Double(x - 16, y - 16, 32, 32, theta1, extent, Arc2D.OPEN);
        g.setStroke(new BasicStroke(1.0f));
        g.draw(arc);

        g.setClip(null);
    }
}
