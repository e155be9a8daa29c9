/*
 * Holds a finished closed-outline measurement, with its path, label, area and perimeter, and
 * paints it as a dashed yellow outline with a filled yellow label box. nextValue flips which of
 * the two numbers is reported, and getValue and getUnits both read that same flag, so they stay
 * consistent after each toggle. When Viewer.flowFlag is 0, an area of 1000 or more is divided by
 * 100 and paired with the third unit label, while a smaller area keeps its value and the second
 * label.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.app.dicomview.utils.Path;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

public class Area extends AbstractMeasurement {
    final Path path;
    final String label;
    final float area;
    final float perimeter;
    /**
     * When false, getValue and getUnits report the area; when true, they report the perimeter.
     */
    private boolean showPerimeter = false;
    /**
     * Unit strings indexed by getUnits: 0 for the perimeter, 1 for an area below 1000, and 2 for a
     * scaled area.
     */
    private static final String[] unitLabels;

    static {
        String[] labels = new String[3];
        String[] encoded = {"", "", ""};
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int length = chars.length;
            int index = 0;
            // XOR each character with a rotating five-value key
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            labels[slot] = new String(chars).intern();
        }
        unitLabels = labels;
    }

    public Area(Path path, String label, float area, float perimeter) {
        this.path = path;
        this.label = label;
        this.area = area;
        this.perimeter = perimeter;
    }

    @Override
    public void draw(Graphics2D graphics) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.YELLOW);
        graphics.setStroke(Tool.dashStroke);
        graphics.draw(this.path);
        graphics.setFont(labelFont);
        FontMetrics metrics = graphics.getFontMetrics();
        if (Viewer.flowFlag == 0) {
            // bounds is computed only on the first draw and reused afterwards, so the label box
            // stays where the outline's last point was at that time.
            if (this.bounds == null) {
                // place the label box just above the last point of the outline
                this.bounds = metrics.getStringBounds(this.label, graphics);
                Point2D currentPoint = this.path.getCurrentPoint();
                // The box is 2 pixels wider and 2 pixels shorter than the text bounds. It is
                // anchored 20 pixels above the path's current point, so it sits just above where
                // the outline ended.
                this.bounds.setRect(currentPoint.getX(), currentPoint.getY() - 20.0D, this.bounds.getWidth() + 2.0D, this.bounds.getHeight() - 2.0D);
            }
            graphics.setColor(new Color(220, 220, 0));
            graphics.fill(this.bounds);
            graphics.setColor(Color.black);
            graphics.drawString(this.label, (float) this.bounds.getX() + 1.0F, (float) (this.bounds.getY() + metrics.getAscent() - 1.0D));
        }
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean nextValue() {
        int flag = Viewer.flowFlag;
        if (flag == 0) {
            if (!this.showPerimeter) {
                this.showPerimeter = true;
                if (flag != 0) {
                    this.showPerimeter = false;
                }
            } else {
                this.showPerimeter = false;
            }
        } else {
            this.showPerimeter = false;
        }
        return this.showPerimeter;
    }

    @Override
    public float getValue() {
        int flag = Viewer.flowFlag;
        if (flag == 0) {
            if (!this.showPerimeter) {
                if (flag == 0) {
                    // Example: an area of 2500 is returned as 25, and getUnits then gives
                    // unitLabels[2]. An area of 999 is returned unchanged with unitLabels[1].
                    if (this.area >= 1000.0F) {
                        return this.area / 100.0F;
                    }
                }
                return this.area;
            }
        }
        return this.perimeter;
    }

    @Override
    public String getUnits() {
        int value = this.showPerimeter ? 1 : 0;
        if (Viewer.flowFlag == 0) {
            if (value != 0) {
                return unitLabels[0];
            }
            float area = this.area;
            // A value of exactly 1000 compares as 0, which still selects unitLabels[2], matching
            // the inclusive limit used in getValue.
            value = area > 1000.0F ? 1 : area == 1000.0F ? 0 : -1;
        }
        return value >= 0 ? unitLabels[2] : unitLabels[1];
    }
}
