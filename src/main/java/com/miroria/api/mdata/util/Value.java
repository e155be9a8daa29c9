/*
 * Mutable holder for a named value with a short type code, a double value, a count of values and a
 * units string. When AbstractMeasurement.debugMode is off, the four-argument constructor turns
 * null units into an empty string. setUnits and the no-argument constructor keep whatever is
 * given. nValues starts at zero and changes only through setnValues.
 */
package com.miroria.api.mdata.util;

public class Value {

    private String name;
    private short type;
    private double value;
    private int nValues;
    private String units;

    public Value(String name, short type, double value, String units) {
        this.name = name;
        this.type = type;
        this.value = value;
        boolean debug = AbstractMeasurement.debugMode;
        String u = units;
        if (!(debug)) {
            u = (u == null) ? "" : units;
        }
        this.units = u;
    }

    public Value() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getTp() {
        return type;
    }

    public void setTp(short type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getnValues() {
        return nValues;
    }

    public void setnValues(int nValues) {
        this.nValues = nValues;
    }
}
