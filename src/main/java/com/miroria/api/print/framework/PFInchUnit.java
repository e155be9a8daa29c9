package com.miroria.api.print.framework;

/**
 * A measurement in inches.
 */
public class PFInchUnit extends PFUnit {

    /**
     * Instantiates a new pF inch unit.
     */
    public PFInchUnit() {
        super();
    }

    /**
     * Instantiates a new pF inch unit.
     *
     * @param inches
     *            The value of the unit
     */
    public PFInchUnit(double inches) {
        super(inches * 72.0);
    }

    /**
     * Returns the value in inches
     *
     * @return The value of this unit in inches
     */
    @Override
    public double getUnits() {
        return getPoints() / 72.0;
    }

    /**
     * Add an offset to this unit and return the computed value.
     *
     * @param offset
     *            the offset in inches
     * @return the computed value
     */
    @Override
    public PFUnit add(double offset) {
        return super.add(new PFInchUnit(offset));
    }

    /**
     * Subtract an offset from this unit and return the computed value.
     *
     * @param offset
     *            the offset in inches
     * @return the computed value
     */
    @Override
    public PFUnit subtract(double offset) {
        return super.subtract(new PFInchUnit(offset));
    }
}
