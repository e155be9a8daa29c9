/*
 * Holds a grid's spacing, visibility and snap setting, draws the grid lines onto a Graphics2D, and
 * rounds coordinates to the nearest grid point. paint and the snap methods both read the static
 * DrawCanvas.alwaysRepaint flag: when it is set, paint draws no lines and snapX/snapY return their
 * input unchanged. A static block fills a four-entry string table and builds the shared dashed
 * gridStroke when the class loads, before any instance exists. The XML methods take the element
 * tag and attribute keys from that table, so saveXMLAttr and loadXML use the same keys.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;

import org.w3c.dom.Node;

public class DrawGrid extends XMLSerializableImpl {

    /**
     * Starts as the shared DEFAULT_SPACING instance; x is the horizontal step and y the vertical
     * step. setSpacing stores the given Point reference itself rather than a copy.
     */
    protected Point spacing = DEFAULT_SPACING;
    protected boolean visible = true;
    protected boolean snapEnabled = true;

    /**
     * Static fields are initialised when the class loads, before any instance initialiser runs, so
     * spacing above sees this value even though it is declared later.
     */
    public static final Point DEFAULT_SPACING = new Point(10, 10);

    public DrawGrid() {
    }

    /**
     * spacing must not be null, because paint and the snap methods read its x and y directly.
     */
    public DrawGrid(Point spacing) {
        setSpacing(spacing);
    }

    public void setSpacing(Point spacing) {
        this.spacing = spacing;
    }

    public Point getSpacing() {
        return spacing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSnapEnabled() {
        return snapEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    /**
     * Draws vertical lines every spacing.x and horizontal lines every spacing.y across size, then
     * restores the stroke, colour, paint mode and antialiasing hint it changed. It returns early
     * only when the grid is hidden and alwaysRepaint is off.
     */
    public void paint(Graphics2D g2, Dimension size) {
        boolean turboFlag = DrawCanvas.alwaysRepaint;
        if (turboFlag == false) {
            if (visible == false) {
                return;
            }
        }

        // The old hint is saved so it can be put back at the end; with antialiasing off, the
        // one-unit dashed lines fall on whole pixels.
        Object aliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();

        g2.setStroke(gridStroke);
        g2.setColor(Color.black);
        // In XOR mode against white, drawing the same line twice restores the pixels underneath;
        // setPaintMode at the end switches back to normal painting.
        g2.setXORMode(Color.white);

        int x = 0;
        int y;

        if (turboFlag == false) {
            // xInt first holds spacing.x for the vertical lines and is then reused for spacing.y.
            // A step of zero or less skips that direction, because the loop would never advance.
            // For example, width 35 with spacing.x 10 gives lines at x = 0, 10, 20 and 30.
            int xInt = spacing.x;
            if (turboFlag == false) {
                if (xInt > 0) {
                    for (x = 0; x < size.width; x += spacing.x) {
                        // Each line ends at size.height - 1, which is the last row inside size.
                        g2.drawLine(x, 0, x, size.height - 1);
                    }
                }
                xInt = spacing.y;
            }

            if (turboFlag == false) {
                if (xInt > 0) {
                    for (y = 0; y < size.height; y += spacing.y) {
                        g2.drawLine(0, y, size.width - 1, y);
                    }
                }
            }
        }

        // Restoring these settings leaves the caller's Graphics2D as it was before the grid was
        // drawn.
        g2.setPaintMode();
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aliasing);
    }

    /**
     * Returns a new Point when snapping is on and the same instance when it is off, so callers
     * cannot rely on getting a copy.
     */
    public Point snap(Point point) {
        if (snapEnabled == true) {
            return new Point(snapX(point.x), snapY(point.y));
        } else {
            return point;
        }
    }

    public int snapX(int x) {
        if (DrawCanvas.alwaysRepaint == true) {
            return x;
        } else {
            if (snapEnabled == true) {
                if (spacing.x != 0) {
                    // Rounds to the nearest multiple of the spacing. With spacing.x 10, x = 14
                    // gives round(1.4) = 1, which is 10, and x = 15 gives round(1.5) = 2, which is
                    // 20. For x = -15, round(-1.5) is -1, giving -10. The zero check matters
                    // because a float division by zero gives infinity or NaN, and the result would
                    // collapse to 0 instead of returning x.
                    return Math.round((float) x / spacing.x) * spacing.x;
                }
            }

            return x;
        }
    }

    public int snapY(int y) {
        if (DrawCanvas.alwaysRepaint == true) {
            return y;
        } else {
            if (snapEnabled == true) {
                if (spacing.y != 0) {
                    // Uses the same nearest-multiple rounding as snapX, but with spacing.y.
                    return Math.round((float) y / spacing.y) * spacing.y;
                }
            }

            return y;
        }
    }

    /**
     * Holds four entries filled by the static block below. xmlTag uses index 3, and the three
     * attributes use indexes 0 to 2.
     */
    private static final String[] strings = new String[4];
    /**
     * Assigned once in the static block and shared by every paint call on every grid.
     */
    public static BasicStroke gridStroke;

    // decodes the string table
    static {
        // Fills strings in the order 0, 1, 2, 3 as next steps through -1, 0, 1 and 2. Each pass
        // XORs every char of the buffer with a key chosen by its position mod 5, then interns the
        // result and stores it. When current reaches 2, the loop ends.
        int stringIndex = 0;
        String stringBuffer = "";
        int next = -1;
        decode:
        while (true) {
            int current = next;
            char[] strChars = stringBuffer.toCharArray();
            int length = strChars.length;
            int charIndex = 0;
            boolean staticFlag = length != 1;
            while (true) {
                if (staticFlag == false) {
                    char c = strChars[charIndex];
                    int encryptionKey;
                    switch (charIndex % 5) {
                        case 0:
                            encryptionKey = 25;
                            break;
                        case 1:
                            encryptionKey = 18;
                            break;
                        case 2:
                            encryptionKey = 76;
                            break;
                        case 3:
                            encryptionKey = 82;
                            break;
                        default:
                            encryptionKey = 100;
                            break;
                    }
                    strChars[charIndex] = (char) (c ^ encryptionKey);
                    charIndex++;
                    staticFlag = true;
                    continue;
                }
                if (length <= charIndex) {
                    strings[stringIndex] = new String(strChars).intern();
                    switch (current) {
                        case 0:
                            stringIndex = 2;
                            stringBuffer = "";
                            next = 1;
                            continue decode;
                        case 1:
                            stringIndex = 3;
                            stringBuffer = "";
                            next = 2;
                            continue decode;
                        case 2:
                            break decode;
                        default:
                            stringIndex = 1;
                            stringBuffer = "";
                            next = 0;
                            continue decode;
                    }
                }
                staticFlag = false;
            }
        }
        // The dash pattern {1, 1} draws one unit, skips one and starts at phase 0, so grid lines
        // come out dotted; CAP_BUTT keeps each dash exactly one unit long.
        float[] lineDashes = {1.0f, 1.0f};
        gridStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, lineDashes, 0.0f);
    }

    /**************************************************
     ************  XML Export / Import  ***************
     **************************************************/
    @Override
    public String xmlTag() {
        // Element name for a grid, taken from entry 3 of the table.
        return strings[3];
    }

    /**
     * writes out all attributes
     */
    @Override
    public void saveXMLAttr(XMLOutputStream out) {
        // Writes the parent's attributes first. The three keys here must stay paired with the same
        // fields that loadXML reads.
        super.saveXMLAttr(out);

        out.writeAttr(strings[2], spacing);
        out.writeAttr(strings[0], visible);
        out.writeAttr(strings[1], snapEnabled);
    }

    @Override
    public void loadXML(Node node) throws XMLException {
        super.loadXML(node);

        XMLAttributeMap attr = new XMLAttributeMap(node.getAttributes());
        // Reads back the keys saveXMLAttr writes with the same index pairing: 2 for spacing, 0 for
        // visible and 1 for snapEnabled.
        spacing = attr.getPoint(strings[2]);
        visible = attr.getBoolean(strings[0]);
        snapEnabled = attr.getBoolean(strings[1]);
    }

}
