/*
 * Measures between parallel lines: the line through the first and second points is extended across
 * the display rectangle, a parallel line is drawn through the third point, and a perpendicular
 * joins the third point to the first line. The constructor formats the value into a label,
 * setMeasurementTitle rebuilds that label and marks it dirty, and draw keeps the label box in
 * bounds, sizing it on the first draw and resizing it after a title change. createElement and
 * fromElement write and read the three points, value, unit, title and label rectangle as
 * attributes of one element, so both must use the same attribute names.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.vecmath.Vector2f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Parallel extends Measurement {

    /**
     * Copies of the caller's points, so later changes to the caller's Point objects do not move
     * the lines.
     */
    final Point firstPoint, secondPoint, thirdPoint;
    /**
     * Measured value as given by the creator; this class only formats it, stores it and returns
     * it.
     */
    double value;
    String unit;
    String title;
    /**
     * Label shown in the box: the formatted value, then an optional unit and an optional title.
     */
    String text = "";
    /**
     * Set when the text changes after bounds exist, so draw measures the label again on the next
     * paint.
     */
    boolean textDirty;
    /**
     * Fraction digits are fixed in the constructor and reused by setMeasurementTitle.
     */
    DecimalFormat formatter = new DecimalFormat();

    public Parallel(
            String targetID,
            Point first, Point second,
            Point third,
            double value,
            String unit,
            String title) {

        super(targetID);

        int flag = mode;
        this.unit = unit;
        this.title = title;
        this.value = value;

        firstPoint = new Point(first);
        secondPoint = new Point(second);
        thirdPoint = new Point(third);

        // With mode 0, values of 10 or more show no decimals and smaller values show at most one:
        // 12.34 gives "12" and 3.14 gives "3.1". Other modes drop all decimals.
        if (flag == 0) {
            formatter.setMinimumFractionDigits(0);
            if (value >= 10) {
                formatter.setMaximumFractionDigits(0);
            } else {
                formatter.setMaximumFractionDigits(1);
            }
        } else {
            formatter.setMaximumFractionDigits(0);
        }
        text = formatter.format(value);

        String suffix = unit;
        // In mode 0 the unit is appended after a space only when it is non-empty, and a null title
        // ends the constructor without a title part; value 3.14, unit "mm" and a title give "3.1
        // mm", then table entry 0, then the title.
        if (flag == 0) {
            if (unit != null) {

                if (unit.length() > 0) {

                    text += " ";
                    text += unit;
                }
            }
            if (title == null)
                return;
            suffix = title;
        }
        // An empty title adds nothing; a non-empty one is joined to the text through table entry
        // 0.
        if (suffix.length() > 0) {

            text += strings[0];
            text += title;
        }
    }

    @Override
    public int getType() {
        return DISTANCE;
    }

    @Override
    public Element createElement(Document doc) {

        // Attribute names come from the name table, and fromElement reads the same entries, so
        // changing an index here needs the same change there.
        Element ret = doc.createElement(strings[7]);

        ret.setAttribute(strings[14], String.valueOf(firstPoint.x));
        ret.setAttribute(strings[8], String.valueOf(firstPoint.y));
        ret.setAttribute(strings[9], String.valueOf(secondPoint.x));
        ret.setAttribute(strings[2], String.valueOf(secondPoint.y));
        ret.setAttribute(strings[11], String.valueOf(thirdPoint.x));
        ret.setAttribute(strings[3], String.valueOf(thirdPoint.y));
        ret.setAttribute(strings[13], String.valueOf(value));
        // The point coordinates and the value are written as decimal strings, and the unit is
        // written as it stands.
        ret.setAttribute(strings[1], unit);

        int flag = mode;

        // With mode 0 the title is written only when it is non-null, and the label rectangle is
        // saved truncated to ints; bounds must already have been set by draw or fromElement.
        if (flag == 0) {

            if (title != null) {

                ret.setAttribute(strings[5], title);
            }

            ret.setAttribute(strings[12], String.valueOf((int) bounds.getX()));
            ret.setAttribute(strings[4], String.valueOf((int) bounds.getY()));
            ret.setAttribute(strings[6], String.valueOf((int) bounds.getWidth()));
            ret.setAttribute(strings[10], String.valueOf((int) bounds.getHeight()));
        }
        return ret;
    }

    static Parallel fromElement(String targetid, Element element) {

        int x, y;

        String xText = targetid;
        // With mode 0 a null target ID is rejected before any attribute is parsed.
        if (mode == 0) {
            if (targetid == null)
                throw new IllegalArgumentException(strings[15]);
            xText = element.getAttribute(strings[14]);
        }

        // A missing or non-numeric coordinate throws NumberFormatException, which
        // createMeasurement catches and prints.
        x = Integer.parseInt(xText);
        y = Integer.parseInt(element.getAttribute(strings[8]));
        int x1 = Integer.parseInt(element.getAttribute(strings[9]));
        int y1 = Integer.parseInt(element.getAttribute(strings[2]));
        int x3 = Integer.parseInt(element.getAttribute(strings[11]));
        int y3 = Integer.parseInt(element.getAttribute(strings[3]));
        double val = Double.parseDouble(element.getAttribute(strings[13]));
        String unit = element.getAttribute(strings[1]);
        // getAttribute returns an empty string for an absent attribute, and the constructor treats
        // that as no title rather than a null title.
        String title = element.getAttribute(strings[5]);

        Parallel d = new Parallel(
                targetid,
                new Point(x, y),
                new Point(x1, y1),
                new Point(x3, y3),
                val, unit, title
        );

        // The saved label rectangle replaces the one draw would compute, so the label comes back
        // where the user left it; x, y, x1 and y1 are reused here for its position and size.
        x = Integer.parseInt(element.getAttribute(strings[12]));
        y = Integer.parseInt(element.getAttribute(strings[4]));
        x1 = Integer.parseInt(element.getAttribute(strings[6]));
        y1 = Integer.parseInt(element.getAttribute(strings[10]));

        d.bounds = new Rectangle(x, y, x1, y1);

        return d;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public void setMeasurementTitle(String title) {

        // The label is rebuilt from the value instead of editing the old text, so a previous title
        // never lingers.
        text = formatter.format(value);

        int flag = mode;
        String suffix = unit;
        if (flag == 0) {
            if (unit != null) {
                if (unit.length() > 0) {

                    text += " ";
                    text += unit;
                }
            }
            this.title = title;
            suffix = title;
        }
        // Only null is tested here, so in mode 0 an empty title still appends table entry 0.
        if (suffix != null) {

            text += strings[0];
            text += title;
        }

        // draw will measure the label box again against the new text on the next paint.
        textDirty = true;
    }

    @Override
    public void draw(Graphics2D g2) {

        int flag = mode;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.white);

        double gradient = 0;

        // Nothing is drawn until the viewport has supplied its display rectangle, because the
        // lines are extended to its edges.
        Rectangle displayRectangle = getDisplayRectangle();
        if (displayRectangle == null)
            return;

        // With mode 0, equal y values give a horizontal line across the rectangle with a 1-pixel
        // inset at each end; equal x values give a vertical line, and its gradient is marked
        // infinite.
        if (flag == 0 && firstPoint.y == secondPoint.y) {
            // horizontal
            g2.drawLine(displayRectangle.x + 1, firstPoint.y, displayRectangle.x + displayRectangle.width - 2, firstPoint.y);

        } else if (flag == 0 && firstPoint.x == secondPoint.x) {
            g2.drawLine(firstPoint.x, displayRectangle.y + 1, firstPoint.x, displayRectangle.y + displayRectangle.height - 2);
            gradient = Double.POSITIVE_INFINITY; // vertical

        } else {
            // start of first line
            gradient = (firstPoint.y - secondPoint.y)
                    / ((double) firstPoint.x - secondPoint.x);
            // In the general case the slope through the first two points gives the y values where
            // the line meets the left and right edges. Points (10,10) and (20,20) with the
            // rectangle at x 0 and width 100 give gradient 1, left y 20-20*1=0 and right y
            // 20-(20-100)*1=100.
            int startX = (int) (secondPoint.y - (secondPoint.x - displayRectangle.x) * gradient);
            // end of first line
            int endX = (int) (secondPoint.y - (secondPoint.x - displayRectangle.x - displayRectangle.width) * gradient);
            g2.drawLine(displayRectangle.x, startX,
                    (displayRectangle.x + displayRectangle.width), endX);
        }

        // sign of the gradient; on the regular path replaced by the start of the second line
        int direction = gradient > 0 ? 1 : gradient == 0 ? 0 : -1;
        // In mode 0 a horizontal or vertical first line gets a matching parallel through the third
        // point plus a straight connector from that point. If the third point lies on the first
        // line, nothing is added, and in both cases the block ends early.
        secondLine:
        {
            if (flag == 0) {
                if (direction == 0) {
                    if (thirdPoint.y == firstPoint.y)
                        break secondLine;
                    g2.drawLine(displayRectangle.x + 1, thirdPoint.y, displayRectangle.x + displayRectangle.width - 2, thirdPoint.y);
                    g2.drawLine(thirdPoint.x, thirdPoint.y, thirdPoint.x, secondPoint.y);
                    break secondLine;
                }
                if (Double.isInfinite(gradient)) {
                    if (thirdPoint.x == firstPoint.x)
                        break secondLine;
                    g2.drawLine(thirdPoint.x, displayRectangle.y + 1, thirdPoint.x, displayRectangle.y + displayRectangle.height - 2);
                    g2.drawLine(thirdPoint.x, thirdPoint.y, secondPoint.x, thirdPoint.y);
                    break secondLine;
                }
                // start of second line
                direction = (int) (thirdPoint.y - (thirdPoint.x - displayRectangle.x) * gradient);
            }
            // The second line uses the same gradient through the third point, which is what makes
            // it parallel; with gradient 1, third point (10,30) and the rectangle at x 0 width
            // 100, it runs from y 20 to y 120.
            int startX = direction;
            // end of second line
            int endX = (int) (thirdPoint.y - (thirdPoint.x - displayRectangle.x - displayRectangle.width) * gradient);
            g2.drawLine(displayRectangle.x, startX, (displayRectangle.x + displayRectangle.width), endX);

            // v1 becomes the unit direction of the first line, and scaling it by its dot product
            // with v2 gives the projection of the third point's offset onto that line.
            Vector2f v1 = new Vector2f(
                    secondPoint.x - firstPoint.x,
                    secondPoint.y - firstPoint.y
            );
            v1.normalize();
            Vector2f v2 = new Vector2f(
                    thirdPoint.x - firstPoint.x,
                    thirdPoint.y - firstPoint.y
            );
            v1.scale(v1.dot(v2));

            // v2 minus v1 is the perpendicular part, and scaleAdd(-1, v2) turns it back into v1;
            // adding the first point then gives the foot of the perpendicular. First (0,0), second
            // (10,10) and third (0,10) give a foot at (5,5).
            Vector2f crossPoint = new Vector2f(v2);
            crossPoint.sub(v1);
            crossPoint.scaleAdd(-1, v2);

            Vector2f offset = new Vector2f(firstPoint.x, firstPoint.y);
            crossPoint.add(offset);

            // Math.round snaps the float foot to the nearest pixel before the connector is drawn.
            int x2 = Math.round(crossPoint.x);
            int y2 = Math.round(crossPoint.y);

            g2.drawLine(thirdPoint.x, thirdPoint.y, x2, y2);
        }

        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();

        // On the first draw in mode 0, the label box is measured from the text and placed at the
        // midpoint of the first and third points, 2 pixels wider than the text. The text's
        // negative top offset is kept, so its baseline lies at the midpoint's y: text bounds
        // (0,-10,40,13) with midpoint (10,20) give box (10,10,42,13).
        if (flag == 0 && bounds == null) {
            bounds = fm.getStringBounds(text, g2);

            int tX = (firstPoint.x + thirdPoint.x) / 2;
            int tY = (firstPoint.y + thirdPoint.y) / 2;

            bounds.setRect(tX, bounds.getY() + tY, bounds.getWidth() + 2,
                    bounds.getHeight());
        } else if (flag == 0 && textDirty) {
            Rectangle2D stringBounds = fm.getStringBounds(text, g2);
            bounds.setRect(bounds.getX(), bounds.getY(), stringBounds.getWidth() + 2,
                    stringBounds.getHeight());
            textDirty = false;
        }

        // In mode 0 a label containing '=' gets a green box and any other label a yellow one; in
        // other modes the green branch falls through and the yellow box is drawn.
        int index = text.indexOf('=');
        if (flag != 0)
            index = textDirty ? 1 : 0;
        if (index > 0) {
            g2.setColor(new Color(0, 220, 0));

            if (flag == 0) {

                g2.fill(bounds);
                g2.setColor(Color.black);
                // The text starts 1 pixel in from the box's left edge, with its baseline at ascent
                // minus one below the top, so it fits inside the filled box.
                g2.drawString(
                        text, (float) bounds.getX() + 1,
                        (float) (bounds.getY() + fm.getAscent() - 1)
                );
                return;
            }
        }

        g2.setColor(new Color(220, 220, 0));

        g2.fill(bounds);
        g2.setColor(Color.black);
        g2.drawString(
                text, (float) bounds.getX() + 1,
                (float) (bounds.getY() + fm.getAscent() - 1)
        );
    }


    // Decrypts the string table

    private final static String[] strings;

    static {
        // Fills the 16-entry attribute-name table the same way as Measurement's initializer, with
        // its own masks: state -1 stores index 0, each state k from 0 to 13 stores index k+1, and
        // state 14 stores index 15 and publishes the array.
        String[] decoded = new String[16];
        String[] target = decoded;
        int index = 0;
        String input = "";
        int state = -1;

        outer:
        while (true) {
            int key = state;
            char[] chars = input.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;

            char[] chars2 = chars;
            boolean skipDecode = length != 1;

            while (true) {
                if (!skipDecode) {
                    char[] chars3 = chars2;
                    int at = pos;
                    while (true) {
                        char ch = chars3[at];
                        int mask;
                        // The mask is chosen by position modulo 5, as in Measurement, but with
                        // different values.
                        switch (pos % 5) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 58;
                                break;
                            case 2:
                                mask = 60;
                                break;
                            case 3:
                                mask = 80;
                                break;
                            default:
                                mask = 44;
                                break;
                        }

                        chars3[at] = (char) (ch ^ mask);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        chars3 = chars2;
                        at = end;
                    }

                    skipDecode = true;
                    continue;
                }

                if (end <= pos) {

                    // store the decoded String
                    String value = new String(chars2).intern();

                    // Each case stores the finished value and sets the next index and state; only
                    // the last case leaves the loop.
                    switch (key) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            input = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            input = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            input = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            input = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            input = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            input = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            input = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            input = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            input = "";
                            state = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            input = "";
                            state = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            input = "";
                            state = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            input = "";
                            state = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            input = "";
                            state = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            input = "";
                            state = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            // The array is assigned only after every slot has been filled.
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            input = "";
                            state = 0;
                            continue outer;
                    }
                }
                skipDecode = false;
            }
        }
    }
}
