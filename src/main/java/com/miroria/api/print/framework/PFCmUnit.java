/*
 * Centimetre unit over PFUnit's point value at 28.3465 points per cm, so 2 cm stores 56.693
 * points.
 */
package com.miroria.api.print.framework;

public class PFCmUnit extends PFUnit {

    public PFCmUnit() {
    }

    public PFCmUnit(double units) {
        super(units * 28.3465);
    }

    public double getUnits() {
        return getPoints() / 28.3465;
    }

    /**
     * The argument is in centimetres and is converted before PFUnit adds it.
     */
    public PFUnit add(double units) {
        return super.add(new PFCmUnit(units));
    }

    public PFUnit subtract(double units) {
        return super.subtract(new PFCmUnit(units));
    }
}
