/*
 * Lets the user draw an arrow with the first mouse button. A press records the start point, and
 * each drag erases the previous preview arrow and paints a new one in XOR mode. The release maps
 * both ends to model coordinates and adds an Arrow to the viewport. The two point fields carry the
 * gesture across these events and are cleared on activation and after an arrow is added.
 */
package com.miroria.app.dicomview.annotation;

import com.miroria.api.utils.AResource;
import com.miroria.app.dicomview.DCMViewport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ArrowTool extends AnnotationTool {

    Point startPoint = null;

    Point endPoint = null;

    public ArrowTool() {
        super();
    }

    @Override
    public Icon getIcon() {
        return new ImageIcon(getClass().getResource(iconPath));
    }

    /**
     * @see InteractionTool
     */
    @Override
    public void activate(DCMViewport c) {
        super.activate(c);
        // Drops any half-finished gesture from an earlier activation.
        endPoint = startPoint = null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Side-effect free event view
        MouseEvent sfe = e;

        // Only the first button starts an arrow.
        if ((sfe.getButton() != MouseEvent.BUTTON1))
            return;

        if (sfe.isConsumed())
            return;

        startPoint = sfe.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if ((startPoint == null))

            return;

        Graphics2D g2 = (Graphics2D) comp.getGraphics();

        if (g2 == null)
            return;

        // In XOR mode against white, filling the same shape twice restores the pixels, which is
        // how the previous preview is erased before the new one is painted.
        g2.setXORMode(Color.white);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (endPoint != null)
            g2.fill(createArrowShape(startPoint, endPoint));

        endPoint = e.getPoint();

        g2.fill(createArrowShape(startPoint, endPoint));
    }

    @Override
    void addAnnotation(Annotation a) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (startPoint == null)
            return;

        Graphics2D g2 = (Graphics2D) comp.getGraphics();
        if (g2 == null)
            return;

        g2.setXORMode(Color.white);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // A press and release with no drag leaves endPoint null, so no arrow is created.
        if (endPoint == null)
            return;

        g2.draw(createArrowShape(startPoint, endPoint));

        // Ignore arrows that are too short in both directions.
        if ((Math.abs(startPoint.x - endPoint.x) < 10) && (Math.abs(startPoint.y - endPoint.y) < 10)) {
            // Example: a drag from (100,100) to (105,108) moves under 10 pixels on both axes and
            // is discarded; reaching 10 on either axis keeps it.
            return;
        }
        // Screen points go through the inverse viewport transform, and the end is taken from the
        // release event rather than the last drag.
        startPoint = toModelPoint(startPoint);

        endPoint = toModelPoint(e.getPoint());

        comp.transformPoint(startPoint);
        comp.transformPoint(endPoint);

        comp.addAnnotation(new Arrow(targetLayer.getMeasurementTargetID(), new Point(startPoint), new Point(endPoint)));

        // Ends the gesture, so a later drag without a new press is ignored.
        endPoint = startPoint = null;
    }

    /**
     * Returns shaft and head as one path, with angle pointing from b back toward a. The shaft is a
     * thin quadrilateral offset about 2 pixels each side of the line from a to a point 14 pixels
     * short of b. The head is a triangle with its tip at b and two 16-pixel sides at plus and
     * minus headAngle. Example: a=(0,0), b=(100,0) gives angle π, shaft end x=86 and head corners
     * truncated to (85,5) and (85,-5).
     */
    static Shape createArrowShape(Point a, Point b) {

        double length = 14;
        GeneralPath path = new GeneralPath();
        double angle = (Math.atan2(b.y - a.y, b.x - a.x)) + Math.PI;
        int x = (int) (b.x + length * Math.cos(angle));
        int y = (int) (b.y + length * Math.sin(angle));
        Polygon arrow = new Polygon();

        int x1 = (int) (a.x + 2 * Math.cos(angle - 0.25 * Math.PI));
        int y1 = (int) (a.y + 2 * Math.sin(angle - 0.25 * Math.PI));
        int x2 = (int) (x + 2 * Math.cos(angle - 0.25 * Math.PI));
        int y2 = (int) (y + 2 * Math.sin(angle - 0.25 * Math.PI));
        arrow.addPoint(x1, y1);
        arrow.addPoint(x2, y2);

        x1 = (int) (x + 2 * Math.cos(angle + 0.25 * Math.PI));
        y1 = (int) (y + 2 * Math.sin(angle + 0.25 * Math.PI));
        x2 = (int) (a.x + 2 * Math.cos(angle + 0.25 * Math.PI));
        y2 = (int) (a.y + 2 * Math.sin(angle + 0.25 * Math.PI));

        arrow.addPoint(x1, y1);
        arrow.addPoint(x2, y2);

        path.append(arrow, false);

        // Start of carrot.
        x1 = (int) (b.x + 16 * Math.cos(angle - headAngle));
        y1 = (int) (b.y + 16 * Math.sin(angle - headAngle));
        // End of carrot.
        int x3 = (int) (b.x + 16 * Math.cos(angle + headAngle));
        int y3 = (int) (b.y + 16 * Math.sin(angle + headAngle));
        Polygon carrot = new Polygon();

        carrot.addPoint(b.x, b.y);
        carrot.addPoint(x1, y1);
        carrot.addPoint(x3, y3);
        path.append(carrot, false);

        if (AnnotationTool.guardFlag) {
            AResource.toggleFlag = !AResource.toggleFlag;
        }
        return path;
    }


    /**
     * Half-angle of the arrowhead, 22 degrees in radians.
     */
    public static final double headAngle = Math.toRadians(22);

    private static final String iconPath = decode("");

    /**
     * Reverses the XOR masking of the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
