package com.miroria.app.dicomview;

import static org.junit.Assert.assertEquals;

import com.miroria.app.dicomview.measurement.AngleTool;
import com.miroria.app.dicomview.measurement.AreaTool;
import com.miroria.app.dicomview.measurement.DistanceTool;
import com.miroria.app.dicomview.measurement.EllipseTool;
import com.miroria.app.dicomview.measurement.MeasurementTarget;
import com.miroria.app.dicomview.measurement.MeasurementTool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The measurement tools turn mouse input into distance, angle, ellipse and area values with the image's
 * calibration (mm per pixel). The viewport stands in for the image it would show (which DCMImage
 * loads through SQL): a 200x200 calibrated target and an off-screen surface for the rubber bands.
 */
public class MeasurementGeometryTest {

    static class Target implements MeasurementTarget {
        final double mmX, mmY;
        Target(double mmX, double mmY) { this.mmX = mmX; this.mmY = mmY; }
        public String getMeasurementTargetID() { return "1.2.3"; }
        public Dimension getSize() { return new Dimension(200, 200); }
        public BufferedImage getBufferedImage() { return null; }
        public boolean isCalibrated() { return true; }
        public double getMMPerPixelX() { return mmX; }
        public double getMMPerPixelY() { return mmY; }
        public void calibrate(double x, double y) { }
    }

    static class Viewport extends DCMViewport {
        final Target target;
        final BufferedImage surface = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Viewport(Target target) { super(null); this.target = target; }
        @Override public MeasurementTarget getMeasurementTarget() { return target; }
        @Override public String getMeasurementTargetID() { return target.getMeasurementTargetID(); }
        @Override public boolean isCalibrated() { return true; }
        @Override public double getMMPerPixelX() { return target.mmX; }
        @Override public double getMMPerPixelY() { return target.mmY; }
        @Override public Rectangle getImageRect() { return new Rectangle(target.getSize()); }
        @Override public Graphics getGraphics() { return surface.createGraphics(); }
    }

    /**
     * Activates the tool on a viewport with this calibration, plays the mouse (x, y: a press;
     * x, y, 0: a move; x, y, 1: a drag; x, y, 2: a release) and returns the value measured.
     */
    static double measure(MeasurementTool tool, double mmX, double mmY, int[]... mouse) {
        Viewport viewport = new Viewport(new Target(mmX, mmY));
        tool.activate(viewport);
        for (int[] m : mouse) {
            int kind = m.length > 2 ? m[2] : -1;
            int id = kind == 0 ? MouseEvent.MOUSE_MOVED : kind == 1 ? MouseEvent.MOUSE_DRAGGED
                    : kind == 2 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_PRESSED;
            MouseEvent e = new MouseEvent(viewport, id, 0, 0, m[0], m[1], 1, false,
                    kind == 0 || kind == 1 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
            if (kind == 0) tool.mouseMoved(e);
            else if (kind == 1) tool.mouseDragged(e);
            else if (kind == 2) tool.mouseReleased(e);
            else tool.mousePressed(e);
        }
        assertEquals(1, viewport.getMeasurements().size());
        return viewport.getMeasurements().get(0).getValue();
    }

    @Test
    public void distanceScalesEachAxisByItsMMPerPixel() {
        // 30 px across at 0.4 mm, 40 px down at 0.125 mm: 12 mm and 5 mm, so 13 mm
        assertEquals(13.0, measure(new DistanceTool(), 0.4, 0.125, new int[] {10, 20}, new int[] {40, 60, 0}, new int[] {40, 60}), 1e-9);
    }

    @Test
    public void angleBetweenTheArmsInDegrees() {
        // start, vertex, end: one arm along +x, the other up and to the left
        assertEquals(135.0, measure(new AngleTool(), 0.5, 0.5,
                new int[] {150, 100}, new int[] {100, 100}, new int[] {50, 50}), 1e-9);
    }

    @Test
    public void ellipseGivesItsCircumferenceInMM() {
        // axis of 60 px from two clicks, the other of 40 px from the mouse 20 px off the centre;
        // at 0.5 mm per pixel semi-axes of 15 and 10 mm: circumference 79.33 mm (the area would be 471)
        assertEquals(79.33, measure(new EllipseTool(), 0.5, 0.5,
                new int[] {50, 100}, new int[] {110, 100}, new int[] {80, 120, 0}, new int[] {80, 120}), 0.01);
    }

    @Test
    public void tracedAreaInSquareMM() {
        // a 40 x 40 px square traced by dragging, at 0.5 mm per pixel: 400 mm2
        assertEquals(400.0, measure(new AreaTool(), 0.5, 0.5, new int[] {20, 20},
                new int[] {30, 20, 1}, new int[] {40, 20, 1}, new int[] {60, 20, 1}, new int[] {60, 40, 1},
                new int[] {60, 60, 1}, new int[] {40, 60, 1}, new int[] {20, 60, 1}, new int[] {20, 40, 1},
                new int[] {20, 30, 1}, new int[] {20, 30, 2}), 1e-6);
    }
}
