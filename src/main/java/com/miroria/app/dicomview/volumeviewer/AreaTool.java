/*
 * Records a freehand outline drawn by dragging with the left button and turns it into an Area
 * measurement, when Viewer.flowFlag is 0. mousePressed starts a new Path at the press point, and
 * mouseDragged appends a segment for each drag event inside the selected rectangle. The outline
 * ends when the button is released, when another button is pressed, or when the pointer comes
 * within 4 pixels of the start after more than 8 segments. finishMeasurement repaints, adds a
 * measurement only for more than 8 segments and an area of at least 1, and clears path in every
 * case, so later drag and release events return early until the next press.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.app.dicomview.utils.Path;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

public class AreaTool extends Tool {
    Path path;
    /**
     * Number of lineTo segments added since the press. Both auto-closing and accepting the outline
     * require more than 8.
     */
    int pointCount;
    /**
     * Press position. Dragging back near it closes the outline automatically.
     */
    Point startPoint;
    Point lastPoint;
    private static final String defaultLabel;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        defaultLabel = new String(chars).intern();
    }

    public AreaTool(ImageCanvas canvas) {
        super(canvas);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        int flag = Viewer.flowFlag;
        int value = this.view.hasSelectedMeasurement() ? 1 : 0;
        if (flag == 0) {
            if (value != 0) {
                return;
            }
            value = event.getButton();
        }
        int expected = 1;
        if (flag == 0) {
            otherButton:
            {
                // A non-left press while an outline exists ends it just as a release would. A
                // non-left press with no outline does nothing, because it fails the left-button
                // check below.
                if (value != expected) {
                    if (flag == 0) {
                        if (this.path == null) {
                            break otherButton;
                        }
                    }
                    this.finishMeasurement();
                    if (flag == 0) {
                        return;
                    }
                }
            }
            value = event.getButton();
            expected = 1;
        }
        if (value == expected) {
            // Each left press discards any previous outline and begins a fresh one at the press
            // point.
            this.path = new Path();
            this.path.moveTo(event.getX(), event.getY());
            this.startPoint = event.getPoint();
            this.pointCount = 0;
            this.lastPoint = null;
            this.draw();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        int flag = Viewer.flowFlag;
        int value = this.view.hasSelectedMeasurement() ? 1 : 0;
        if (flag == 0) {
            if (value != 0) {
                return;
            }
            value = event.getButton();
        }
        // A release without an outline, such as one following an automatic close, is ignored.
        if (value == 1) {
            if (flag == 0) {
                if (this.path == null) {
                    return;
                }
            }
            this.finishMeasurement();
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        int flag = Viewer.flowFlag;
        if (this.view.hasSelectedMeasurement()) {
            return;
        }
        Point point = event.getPoint();
        if (flag == 0) {
            if (this.path == null) {
                return;
            }
        }
        // Drag events outside the selected rectangle add no point, so the outline skips across
        // that stretch.
        int value = this.view.getSelectedRectangle().contains(point) ? 1 : 0;
        if (flag == 0) {
            if (value == 0) {
                return;
            }
            this.path.lineTo(event.getX(), event.getY());
            this.pointCount++;
            this.lastPoint = null;
            if (flag != 0) {
                this.draw();
                return;
            }
            value = this.pointCount;
        }
        // Example: with the start at (100,100), a drag to (103,102) after 9 segments is sqrt(9 +
        // 4), about 3.6 pixels away. That is under 4, so the outline is closed and recorded.
        if (value > 8) {
            // close the outline once the pointer comes back near its start
            float distance = (float) Math.sqrt(Math.pow(event.getX() - this.startPoint.x, 2.0D) + Math.pow(event.getY() - this.startPoint.y, 2.0D));
            if (flag != 0) {
                return;
            }
            if (distance < 4.0F) {
                this.finishMeasurement();
                return;
            }
        }
        this.draw();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        int flag = Viewer.flowFlag;
        if (this.view.hasSelectedMeasurement()) {
            return;
        }
        Point point = event.getPoint();
        if (flag == 0) {
            if (this.view.inImage(point)) {
                this.view.setCursor(cursor);
                if (flag == 0) {
                    return;
                }
            }
        }
        this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    void draw() {
        Graphics2D graphics = (Graphics2D) this.view.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.green);
        graphics.setStroke(dashStroke);
        graphics.draw(this.path);
    }

    /**
     * The repaint comes first so the green rubber-band outline disappears even when no measurement
     * is added.
     */
    private void finishMeasurement() {
        int flag = Viewer.flowFlag;
        this.view.repaint();
        if (flag == 0) {
            if (this.pointCount > 8) {
                this.path.closePath();
                String label = this.view.getMeasurementLabel();
                if (flag == 0) {
                    if (label == null) {
                        label = defaultLabel;
                    }
                }
                // The area is converted with sqrPix2mm2 from the closed path's pixel area, and the
                // perimeter is converted with pix2mm from its length. Outlines whose converted
                // area is below 1 are dropped.
                float area = this.view.sqrPix2mm2(this.path.area());
                if (flag != 0) {
                    return;
                }
                if (area >= 1.0F) {
                    this.view.addMeasurement(new Area(this.path, label, area, this.view.pix2mm(this.path.pathLength())));
                }
            }
        }
        // path is cleared on every finish, whether or not a measurement was added, so the tool
        // waits for a new left press.
        this.path = null;
    }
}
