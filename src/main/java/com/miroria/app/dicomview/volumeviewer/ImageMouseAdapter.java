/*
 * Handles the mouse for an ImagePanel that shows one main image and a set of smaller ones, in two
 * modes chosen by whether panel.measurementTool is set. Without a tool, a press records the start
 * point and picks move or shift. Each drag then turns the pointer delta into view moves or shifts,
 * along axes chosen by viewer.mode and by which image is under the pointer, and redraws. With a
 * tool, hovering hit-tests the panel's measurements to pick one, and a left press on it starts a
 * drag that tracks mouseEnd. Every handler does nothing while the viewer has no view.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageMouseAdapter extends MouseAdapter {


    private final ImagePanel panel;


    ImageMouseAdapter(ImagePanel aPanel) {

        panel = aPanel;
    }


    @Override
    public void mousePressed(MouseEvent evt) {

        // With no view there is nothing to pan or measure, so the press is ignored and mouseStart
        // keeps its old value.
        if (panel.viewer.view == null)
            return;

        panel.mouseStart = evt.getPoint();

        if (panel.measurementTool == null) {
            // active picks the behaviour mouseDragged uses later: a non-left button gives moves
            // scaled by resolution, and the left button gives raw pixel shifts.
            panel.active = evt.getButton() != MouseEvent.BUTTON1;
            panel.setCursor(Cursor.getPredefinedCursor(panel.active ? Cursor.MOVE_CURSOR : Cursor.HAND_CURSOR));
            return;
        }

        // Remembers which image the press landed on so the overlay is drawn on it; a press outside
        // every image leaves overlayImage as it was.
        if (panel.mainRect.contains(panel.mouseStart)) {
            panel.overlayImage = panel.mainImage;
        } else {
            for (int n = 0; n < panel.subRects.length; n++) {
                if (panel.subRects[n].contains(panel.mouseStart)) {
                    panel.overlayImage = panel.subImages[n];
                    break;
                }
            }
        }

        // start dragging the measurement under the pointer

        if (panel.selectedMeasurement == null)
            return;
        // Only a left press drags a measurement, and the event is marked consumed once that drag
        // begins.
        if (evt.getButton() != MouseEvent.BUTTON1)
            return;

        evt.consume();
        Point mousePoint = evt.getPoint();
        // A non-null mouseEnd is what lets mouseDragged follow this drag.
        panel.mouseEnd = new Point(mousePoint);
    }


    @Override
    public void mouseMoved(MouseEvent evt) {

        if (panel.viewer.view == null)
            return;

        Point mousePoint = evt.getPoint();

        if (panel.measurementTool == null) {
            // mainRect may be null here, and then only the smaller images count as inside.
            boolean insideImage = panel.mainRect == null ? false : panel.mainRect.contains(mousePoint);
            if (!insideImage) {
                for (Rectangle rect : panel.subRects) {
                    if (rect.contains(mousePoint)) {
                        insideImage = true;
                        break;
                    }
                }
            }
            if (insideImage) {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            return;
        }

        // The selection is recomputed on every move and the first measurement whose hitTest passes
        // wins; if none passes, selectedMeasurement stays null and a press cannot start a drag.
        panel.selectedMeasurement = null;
        Point newPoint = evt.getPoint();

        for (Measurement measurement : panel.measurements) {
            if (measurement.hitTest(newPoint)) {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                panel.selectedMeasurement = measurement;
                return;
            }
        }
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    @Override
    public void mouseDragged(MouseEvent evt) {

        if (panel.viewer.view == null)
            return;

        Point mousePoint = evt.getPoint();

        if (panel.measurementTool == null) {
            // A drag with no recorded press, for example one that began while the view was null,
            // is ignored.
            if (panel.mouseStart == null)
                return;

            // 1 over the main image, 2 over one of the smaller ones
            int dir;
            if (panel.mainRect == null) {
                dir = 2;
            } else {
                if (panel.mainRect.contains(mousePoint)) dir = 1; else dir = 2;
            }

            if (panel.active) {
                // Moves are scaled by the viewer resolution: with resolution 2, a 10 px drag to
                // the right gives moveX 5.
                float moveX = (mousePoint.x - panel.mouseStart.x) / panel.viewer.getResolution();
                float moveY = (mousePoint.y - panel.mouseStart.y) / panel.viewer.getResolution();
                // On the main image the mode picks the axes: mode 1 maps horizontal to X, mode 2
                // maps it to Z, and other modes keep X but send vertical to Z; the smaller images
                // use their own mapping per mode.
                if (dir == 1) {
                    if (panel.viewer.mode == 1) {
                        panel.viewer.view.moveX(moveX);
                        panel.viewer.view.moveY(moveY);
                    } else if (panel.viewer.mode == 2) {
                        panel.viewer.view.moveZ(moveX);
                        panel.viewer.view.moveY(moveY);
                    } else {
                        panel.viewer.view.moveX(moveX);
                        panel.viewer.view.moveZ(moveY);
                    }
                } else {
                    if (panel.viewer.mode == 1) {
                        panel.viewer.view.moveZ(moveX);
                        panel.viewer.view.moveY(moveY);
                    } else if (panel.viewer.mode == 2) {
                        panel.viewer.view.moveX(moveX);
                        panel.viewer.view.moveY(moveY);
                    } else {
                        panel.viewer.view.moveX(moveX);
                        panel.viewer.view.moveZ(moveY);
                    }
                }
            } else {
                // Shifts take the raw pixel delta, unscaled.
                float moveX = mousePoint.x - panel.mouseStart.x;
                float moveY = mousePoint.y - panel.mouseStart.y;
                if (dir == 1) {
                    if (panel.viewer.mode == 1) {
                        panel.viewer.view.shiftX(moveX);
                        panel.viewer.view.shiftY(moveY);
                    } else if (panel.viewer.mode == 2) {
                        panel.viewer.view.shiftZ(moveX);
                        panel.viewer.view.shiftY(moveY);
                    } else {
                        panel.viewer.view.shiftX(moveX);
                        panel.viewer.view.shiftZ(moveY);
                    }
                } else {
                    if (panel.viewer.mode == 1) {
                        panel.viewer.view.shiftX(moveX);
                        panel.viewer.view.shiftZ(moveY);
                    } else if (panel.viewer.mode == 2) {
                        panel.viewer.view.shiftX(moveX);
                        panel.viewer.view.shiftY(moveY);
                    } else {
                        panel.viewer.view.shiftZ(moveX);
                        panel.viewer.view.shiftY(moveY);
                    }
                }
            }

            panel.refreshOverlay();
            panel.viewer.showFrame();
            // Resetting the start point makes each drag event apply only the delta since the
            // previous event, not the total since the press.
            panel.mouseStart = mousePoint;
            return;
        }

        // Only a drag begun by a left press on a selected measurement has mouseEnd set.
        if (panel.mouseEnd == null)
            return;

        Point newPoint = evt.getPoint();
        // Only the end point is updated here, and the repaint draws from it; the measurement
        // itself is not moved in this method.
        panel.mouseEnd = newPoint;

        panel.repaint();
    }
}
