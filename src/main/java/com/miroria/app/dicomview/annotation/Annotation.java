/*
 * Base type for annotations tied to a target ID: subclasses draw themselves, test whether a point
 * hits them and serialize to a DOM Element. createAnnotation is the reverse path, turning an
 * Element back into the matching subclass by its element name.
 */
package com.miroria.app.dicomview.annotation;

import java.awt.Graphics2D;
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Annotation {
    public Annotation(String targetID) {
        this.targetID = targetID;
    }

    public String getTargetID() {
        return targetID;
    }

    protected String targetID = null;

    /**
     * Abstract methods.
     */

    abstract public void draw(Graphics2D g2);

    abstract public boolean hitTest(Point p);

    abstract public Element createElement(Document d);

    /**
     * Compares the element name, ignoring case, against three constants in a fixed order and hands
     * the element to the first matching factory. An unmatched name yields null, so callers must
     * check the result.
     */
    public static Annotation createAnnotation(String targetID, Element e) {
        if (e.getNodeName().equalsIgnoreCase(strings[2])) {
            return Mask.fromElement(targetID, e);
        } else if (e.getNodeName().equalsIgnoreCase(strings[1])) {
            return Arrow.fromElement(targetID, e);
        } else if (e.getNodeName().equalsIgnoreCase(strings[0])) {
            return Text.createText(targetID, e);
        }

        return null;
    }

    /**
     * Decoded once at class load; createAnnotation uses index 2 for Mask, 1 for Arrow and 0 for
     * Text.
     */
    private static final String[] strings = {decode(""), decode(""), decode("")};

    /**
     * Reverses the XOR masking of the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 67;
                    break;
            }
            // XOR is its own inverse, and the mask cycles with i mod 5, so index 7 uses the third
            // mask, 119.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
