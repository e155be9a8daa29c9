package com.miroria.app.dicomview.volumeviewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

// to use: click to set the start point, move the mouse and click again to finish
// measurement is added to the list of measurements associated with the view
public class DistanceTool extends Tool {
    Point startPoint;
    Point endPoint;

    // we are in the process of drawing
    boolean dragging;

    private static final String[] strings;

    public DistanceTool(ImageCanvas v) {
        super(v);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int flag = Viewer.flag;
        // don't do anything if we have a measurement selected
        if (flag == 0 && view.hasSelectedMeasurement()) {
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            // any other button cancels a measurement in progress
            if (flag == 0 && dragging) {
                view.repaint();
                dragging = false;
            }
            return;
        }
        if (e.isConsumed()) {
            return;
        }
        if (flag == 0 && !dragging) {
            // first click sets the start point
            startPoint = e.getPoint();
            endPoint = startPoint;
            dragging = true;
            draw();
            return;
        }

        // second click finishes the measurement
        draw();
        dragging = false;
        e.consume();

        final float x = endPoint.x - startPoint.x;
        final float y = endPoint.y - startPoint.y;

        // length in screen pixels
        float value = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        if (flag == 0 && !(value > 2)) {
            return;
        }
        value = view.pix2mm(value);
        String label = view.getMeasurementLabel();
        if (flag == 0 && label == null) {
            label = strings[0];
        }

        // add measurement to the view
        final Distance d = new Distance(startPoint, endPoint, label, value, strings[1]);
        view.addMeasurement(d);
    }

    // implement MouseMotionListener
    @Override
    public void mouseDragged(MouseEvent e) {
        // don't do anything if we have a measurement selected
        int flag = Viewer.flag;
        if (view.hasSelectedMeasurement()) {
            return;
        }

        final Point point = e.getPoint();
        if (dragging && (flag != 0 || view.getSelectedRectangle().contains(point))) {
            draw();
            endPoint = point;
            draw();
        }
    }

    // implement MouseMotionListener
    @Override
    public void mouseMoved(MouseEvent e) {
        // don't do anything if we have a measurement selected
        int flag = Viewer.flag;
        if (view.hasSelectedMeasurement()) {
            return;
        }

        final Point point = e.getPoint();
        if (flag == 0 && view.inImage(point)) {
            view.setCursor(cursor);
        } else {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        if (dragging && (flag != 0 || view.getSelectedRectangle().contains(point))) {
            draw();
            endPoint = point;
            draw();
        }
    }

    @Override
    void draw() {
        final Graphics2D g2d = (Graphics2D) view.getGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setColor(Color.green);
        drawCrosshair(g2d, startPoint);
        g2d.setColor(Color.black);

        // XOR mode so drawing the same line twice erases it
        g2d.setXORMode(Color.green);
        g2d.setStroke(dashStroke);
        g2d.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    // decode the XOR-obfuscated string constants
    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 64;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            strings[n] = new String(chars).intern();
        }
    }
}
