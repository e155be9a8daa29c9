/*
 * Handles the mouse for an OverlayPanel with a main view and up to two more views, whose
 * secondRect and thirdRect may be null. A press selects the view under the pointer and tells the
 * panel if the viewer's mode changed. Without a measurement tool, drags pan along axes fixed per
 * view, using scaled moves for non-left buttons and raw shifts for the left button. The wheel
 * moves along the axis across the hovered view. With a tool, hovering picks a measurement and a
 * left drag moves it, and every release clears the drag state.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

class ViewMouseAdapter extends MouseAdapter {


    private final OverlayPanel panel;


    ViewMouseAdapter(OverlayPanel aPanel) {

        panel = aPanel;
    }


    @Override
    public void mousePressed(MouseEvent evt) {

        if (panel.viewer.view == null)
            return;

        panel.mouseStart = evt.getPoint();
        // The mode is read before select so that a change made by select can be detected and
        // passed to selectionChanged.
        int mode = panel.viewer.mode;

        if (panel.mainRect.contains(panel.mouseStart)) {
            panel.viewer.select(1);
        } else if (panel.secondRect != null && panel.secondRect.contains(panel.mouseStart)) {
            panel.viewer.select(2);
        } else if (panel.thirdRect != null && panel.thirdRect.contains(panel.mouseStart)) {
            panel.viewer.select(3);
        }
        if (mode != panel.viewer.mode) {
            panel.selectionChanged();
        }

        if (panel.measurementTool == null) {
            // A non-left button sets active, which gives moves scaled by resolution in
            // mouseDragged; the left button gives raw pixel shifts.
            panel.active = evt.getButton() != MouseEvent.BUTTON1;
            panel.setCursor(Cursor.getPredefinedCursor(panel.active ? Cursor.MOVE_CURSOR : Cursor.HAND_CURSOR));
            return;
        }

        // start dragging the measurement under the pointer

        if (panel.selectedMeasurement != null) {
            if (evt.getButton() != MouseEvent.BUTTON1)
                return;
            evt.consume();
            Point mousePoint = evt.getPoint();
            // mouseEnd holds the last pointer position of the measurement drag, and mouseDragged
            // moves the measurement by the delta from it.
            panel.mouseEnd = new Point(mousePoint);
        }
    }


    @Override
    public void mouseReleased(MouseEvent evt) {

        // Clearing these on every release ends any pan or measurement drag, so the next drag needs
        // a new press.
        panel.mouseStart = null;
        panel.mouseEnd = null;
        panel.selectedMeasurement = null;

        if (panel.measurementTool != null)
            return;

        // The cursor is reset for hovering, since the press may have set a move cursor.
        panel.active = false;
        Point mousePoint = evt.getPoint();

        if (panel.mainRect.contains(mousePoint) ||
            (panel.secondRect != null && panel.secondRect.contains(mousePoint)) ||
            (panel.thirdRect != null && panel.thirdRect.contains(mousePoint))) {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    @Override
    public void mouseMoved(MouseEvent evt) {

        if (panel.viewer.view == null)
            return;

        Point mousePoint = evt.getPoint();

        if (panel.measurementTool == null) {
            if (panel.mainRect.contains(mousePoint) ||
                (panel.secondRect != null && panel.secondRect.contains(mousePoint)) ||
                (panel.thirdRect != null && panel.thirdRect.contains(mousePoint))) {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            return;
        }

        // The first measurement whose hitTest passes becomes selected; if none passes, the
        // selection stays null and a press will not start a drag.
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
            if (panel.mouseStart == null)
                return;

            // which of the three views the pointer is over
            int dir;
            // Outside all views the handler returns before updating mouseStart, so re-entering a
            // view applies the whole distance from the last point inside.
            if (panel.mainRect.contains(mousePoint)) {
                dir = 1;
            } else if (panel.secondRect != null && panel.secondRect.contains(mousePoint)) {
                dir = 2;
            } else if (panel.thirdRect != null && panel.thirdRect.contains(mousePoint)) {
                dir = 3;
            } else {
                return;
            }

            if (panel.active) {
                // Scaled move: with resolution 4, a 20 px drag gives 5.
                float moveX = (mousePoint.x - panel.mouseStart.x) / panel.viewer.getResolution();
                float moveY = (mousePoint.y - panel.mouseStart.y) / panel.viewer.getResolution();
                // Each view maps the screen axes to different volume axes: the main view to X/Y,
                // the second to Z/Y, the third to X/Z.
                if (dir == 1) {
                    panel.viewer.view.moveX(moveX);
                    panel.viewer.view.moveY(moveY);
                } else if (dir == 2) {
                    panel.viewer.view.moveZ(moveX);
                    panel.viewer.view.moveY(moveY);
                } else {
                    panel.viewer.view.moveX(moveX);
                    panel.viewer.view.moveZ(moveY);
                }
            } else {
                float moveX = mousePoint.x - panel.mouseStart.x;
                float moveY = mousePoint.y - panel.mouseStart.y;
                if (dir == 1) {
                    panel.viewer.view.shiftX(moveX);
                    panel.viewer.view.shiftY(moveY);
                } else if (dir == 2) {
                    panel.viewer.view.shiftZ(moveX);
                    panel.viewer.view.shiftY(moveY);
                } else {
                    panel.viewer.view.shiftX(moveX);
                    panel.viewer.view.shiftZ(moveY);
                }
            }

            panel.refreshOverlay();
            panel.viewer.showFrame();
            // Storing the current point keeps each event's delta incremental.
            panel.mouseStart = mousePoint;
            return;
        }

        if (panel.mouseEnd == null)
            return;

        Point newPoint = evt.getPoint();
        // Integer deltas from the previous drag point: moving from (100,50) to (104,47) moves the
        // measurement by (4,-3).
        int moveX = newPoint.x - panel.mouseEnd.x;
        int moveY = newPoint.y - panel.mouseEnd.y;
        panel.mouseEnd = newPoint;

        panel.selectedMeasurement.moveRect(moveX, moveY);
        panel.repaint();
    }


    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {

        if (panel.measurementTool != null)
            return;
        if (panel.viewer.view == null)
            return;

        // Wheel rotation is scaled by 0.001, so a rotation of 3 moves 0.003 along the axis across
        // the hovered view: Z for the main view, X for the second, Y for the third.
        int distance = evt.getWheelRotation();
        Point mousePoint = evt.getPoint();

        if (panel.mainRect.contains(mousePoint)) {
            panel.viewer.view.moveZ(distance * 0.001F);
            panel.viewer.refresh(1);
        } else if (panel.secondRect != null && panel.secondRect.contains(mousePoint)) {
            panel.viewer.view.moveX(distance * 0.001F);
            panel.viewer.refresh(2);
        } else if (panel.thirdRect != null && panel.thirdRect.contains(mousePoint)) {
            panel.viewer.view.moveY(distance * 0.001F);
            panel.viewer.refresh(3);
        }
        // The overlay is refreshed and the current mode re-selected even when the pointer is
        // outside every view.
        panel.refreshOverlay();
        panel.viewer.select(panel.viewer.mode);
    }
}
