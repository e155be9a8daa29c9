/*
 * Stores a length as a count of points, leaving subclasses to report it in their own unit through
 * getUnits and to define add and subtract for raw numbers. The arithmetic methods that take PFUnit
 * or a factor clone the receiver and change only the copy's points, so the receiver is untouched
 * and the result keeps its concrete subclass. Equality allows a 0.01-point tolerance, and
 * writeElement emits the points value as an XML attribute.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.xml.XMLOutputStream;

import java.io.Serializable;

abstract public class PFUnit implements Cloneable, Serializable {

    private double points = 0;

    public PFUnit() {
    }

    public PFUnit(double value) {
        points = value;
    }

    /**
     * Get the value of this metric expressed as a number of some meaningful unit (point,
     * inch, millimeter, etc.)
     */
    abstract public double getUnits();

    // ----------------{{ Setting & getting }}----------------
    public double getPoints() {
        return points;
    }

    public PFUnit setPoints(double points) {
        this.points = points;
        return this;
    }
    // ----------------{{ Arithmetic }}------------------------

    // --- addition ---
    public PFUnit add(PFUnit value) {
        // Both operands are combined in points, so any two subclasses can be added; 72 points plus
        // 36 points gives a copy holding 108.
        PFUnit newUnit = (PFUnit) this.clone();
        newUnit.setPoints(newUnit.getPoints() + value.getPoints());
        return newUnit;
    }

    abstract public PFUnit add(double value);

    // --- subtraction ---
    public PFUnit subtract(PFUnit value) {
        PFUnit newUnit = (PFUnit) this.clone();
        newUnit.setPoints(newUnit.getPoints() - value.getPoints());
        return newUnit;
    }

    abstract public PFUnit subtract(double value);

    // --- multiplication ---
    public PFUnit multiply(double value) {
        // The factor has no unit; 10 points times 1.5 gives a copy holding 15 points.
        PFUnit newUnit = (PFUnit) this.clone();
        newUnit.setPoints(newUnit.getPoints() * value);

        return newUnit;
    }

    // --- division ---
    public PFUnit divide(double value) {
        // A zero divisor returns null instead of a copy, so callers must check the result before
        // using it.
        if (value != 0) {
            PFUnit newUnit = (PFUnit) this.clone();
            newUnit.setPoints(newUnit.getPoints() / value);
            return newUnit;
        } else
            return null;
    }

    // ----------------{{ Object stuff }}----------------
    public boolean equals(Object obj) {
        if (obj instanceof PFUnit) {
            // Any two PFUnit subclasses compare equal when their points differ by at most 0.01, so
            // 10.0 equals 10.004 but not 10.02.
            if (Math.abs(((PFUnit) obj).getPoints() - points) <= .01) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    public Object clone() {
        try {
            // Object.clone gives a shallow copy that carries the points field; PFUnit implements
            // Cloneable, so the exception branch is not expected to run.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            //should never happen
            e.printStackTrace();
        }
        return null;
    }

    public String toString() {
        return String.valueOf(points);
    }

    // ----------------{{ XML methods }}-------------------------
    private static final String[] xmlNames = {decode(""), decode("")};

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String masked) {
        // Same scheme as the other decode helpers: each character is XORed with a mask chosen by
        // its index modulo 5, and the result is interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    void writeElement(String elementName, XMLOutputStream out) {
        out.print("" + elementName);
        // Writes the stored points value, not getUnits, under the first name in xmlNames.
        out.writeAttr(xmlNames[0], points);
        out.print(xmlNames[1]);
    }

    public int hashCode() {
        // Adds 100 and truncates toward zero, so 12.7 points hashes to 112 and -3.5 points hashes
        // to 96.
        return Double.valueOf(points + 100).intValue();
    }
}
