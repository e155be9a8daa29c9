/*
 * Models a measurement drawn on an image: subclasses draw themselves and convert to and from DOM
 * elements, and all of them share a label rectangle used for hit testing and dragging.
 * createMeasurement picks the subclass factory that matches an element's node name and then puts
 * the target's ID on the result. The static mode flag is read here and in the other measurement
 * classes, and it chooses between the regular branches (0) and shorter alternative paths. A static
 * initializer fills the private name table and the label font before any of this runs.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.FontFactory;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Measurement {

    /**
     * Label font shared by all measurements; it is assigned at the end of the static initializer,
     * together with the name table.
     */
    static Font font;

    /**
     * Type codes that getType returns; the base class returns DISTANCE (0) unless a subclass
     * overrides it.
     */
    public static final int DISTANCE = 0;
    public static final int AREA = 1;
    public static final int ANGLE = 2;
    public static final int NT = 3;

    /**
     * Global switch read by Measurement, MeasurementTool and Parallel; 0 takes the regular
     * branches and any other value takes the shorter alternatives.
     */
    public static int mode;

    /**
     * ID of the MeasurementTarget this measurement belongs to; createMeasurement overwrites it
     * with the target's ID after the factory has run.
     */
    protected String targetId = null;

    // Bounds of the measurement's label, used for hit testing and moving
    Rectangle2D bounds;

    public Measurement(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetID() {
        return targetId;
    }

    // return a measurement object from an Element

    public static Measurement createMeasurement(MeasurementTarget target, Element element) {
        // Mode is read once, so every branch below sees the same value.
        int flag = mode;

        Measurement measurement = null;

        try {
            // With mode 0 the node name is compared, ignoring case, against table entries 1, 4, 3,
            // 2, 0 and 5 in turn, and the first match builds a Distance, Ellipse, Area, Parallel,
            // Angle or AutoNT. Each block either builds its subclass and leaves the labelled
            // block, or recomputes matches for the next name. With any other mode only the first
            // comparison is made, and it decides whether AutoNT is built.
            boolean matches = element.getNodeName().equalsIgnoreCase(strings[1]);
            create:
            {
                if (flag == 0) {
                    if (matches) {
                        measurement = Distance.fromElement(target.getMeasurementTargetID(), element);
                        break create;
                    }
                    matches = element.getNodeName().equalsIgnoreCase(strings[4]);
                }

                if (flag == 0) {
                    if (matches) {
                        measurement = Ellipse.fromElement(target.getMeasurementTargetID(), element);
                        break create;
                    }
                    matches = element.getNodeName().equalsIgnoreCase(strings[3]);
                }

                if (flag == 0) {
                    if (matches) {
                        measurement = Area.fromXml(target.getMeasurementTargetID(), element);
                        break create;
                    }
                    matches = element.getNodeName().equalsIgnoreCase(strings[2]);
                }

                if (flag == 0) {
                    if (matches) {
                        measurement = Parallel.fromElement(target.getMeasurementTargetID(), element);
                        break create;
                    }
                    matches = element.getNodeName().equalsIgnoreCase(strings[0]);
                }

                if (flag == 0) {
                    if (matches) {
                        measurement = Angle.fromElement(target.getMeasurementTargetID(), element);
                        break create;
                    }
                    matches = element.getNodeName().equalsIgnoreCase(strings[5]);
                }

                if (matches) {
                    // AutoNT receives the whole target rather than only its ID, unlike the other
                    // factories.
                    measurement = AutoNT.fromElement(target, element);
                }
            }

            Measurement result = measurement;
            // With mode 0 a name that matched nothing returns null here; otherwise the target ID
            // is written onto the result, replacing whatever the factory stored.
            if (flag == 0) {
                if (result == null) {
                    return measurement;
                }
                result = measurement;
            }
            result.targetId = target.getMeasurementTargetID();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return measurement;
    }

    public int getType() {
        return 0;
    }

    public double getValue() {
        // NaN marks a measurement without a numeric value; subclasses such as Parallel override
        // this.
        return Double.NaN;
    }


    public abstract Element createElement(Document document);

    public abstract void setMeasurementTitle(String title);

    public abstract void draw(Graphics2D g2);

    public boolean hitTest(Point point) {
        // With mode 0 a measurement whose bounds are still null, because it has not been drawn or
        // restored, never hits; other modes test bounds without the null check.
        int flag = mode;
        if (flag != 0) {

            return bounds.contains(point);
        }

        if (bounds != null) {
            if (bounds.contains(point))
                return true;
        }

        return false;
    }

    public void moveRect(int dx, int dy) {
        // Shifts the label by the drag delta and keeps its size: bounds (10,20,40,12) moved by
        // (5,-3) become (15,17,40,12). bounds must already have been set by draw or fromElement.
        bounds.setRect(
                bounds.getX() + dx,
                bounds.getY() + dy,
                bounds.getWidth(),
                bounds.getHeight()
        );
    }

    public boolean handleStore(RecordTree tree) {
        // By default a measurement does not store itself into a RecordTree and reports false.
        return false;
    }

    /**
     * Visible area of the viewport; Parallel extends its lines to its edges and draws nothing
     * while it is null.
     */
    private Rectangle displayRectangle;

    public void setDisplayRectangle(Rectangle displayRectangle) {
        this.displayRectangle = displayRectangle;
    }

    public Rectangle getDisplayRectangle() {
        return displayRectangle;
    }


    // Decrypts the string table and loads the label font

    private final static String[] strings;

    static {
        // Fills the six-entry name table with a state loop: state -1 stores into index 0, and each
        // later state stores into the current index and moves on to the next. State 4 fills index
        // 5, publishes the array and loads the label font.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String input = "";
        int state = -1;

        outer:
        while (true) {
            // key fixes which switch case stores the result of this pass.
            int key = state;
            char[] chars = input.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;

            char[] chars2 = chars;
            // Each turn of the middle loop XORs one character and then checks whether all
            // characters are done; an empty input goes straight to the store step.
            boolean skipDecode = length != 1;

            while (true) {
                if (!skipDecode) {
                    char[] chars3 = chars2;
                    int at = pos;
                    while (true) {
                        char ch = chars3[at];
                        int mask;
                        // The mask cycles with the character position modulo 5, so positions 0 and
                        // 5 use the same mask.
                        switch (pos % 5) {
                            case 0:
                                mask = 62;
                                break;
                            case 1:
                                mask = 44;
                                break;
                            case 2:
                                mask = 40;
                                break;
                            case 3:
                                mask = 15;
                                break;
                            default:
                                mask = 105;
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

                    // The interned value is stored at the current index; the case then sets the
                    // next index and state and restarts the outer loop.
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
                            strings = decoded;
                            // The font is loaded only after the table is complete, so both become
                            // available together when class initialization finishes.
                            font = FontFactory.getFont(false, 11, 1);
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
