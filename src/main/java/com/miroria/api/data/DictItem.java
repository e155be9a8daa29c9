/*
 * Holds a type string together with a set of other attributes, each with its own getter and setter
 * and no logic linking one field to another. Fields that no constructor sets keep Java defaults:
 * null strings, zero numbers and false flags.
 */
package com.miroria.api.data;

public class DictItem {

    private String type;
    private String list;
    private boolean zero;
    private boolean global;
    private int dna;
    private int tip;
    private int chart;
    private short special;
    private String defValue;
    private double minimum;
    private double maximum;
    private short length;
    private boolean inserted;
    private int units;

    /**
     * Constructors chain down to the three-argument form, so zero and global default to false when
     * omitted.
     */
    public DictItem(String type) {
        this(type, false);
    }

    public DictItem(String type, boolean zero) {
        this(type, zero, false);
    }

    public DictItem(String type, boolean zero, boolean global) {
        // Surrounding whitespace is trimmed here, so " num " becomes "num"; a null type leaves the
        // field null.
        if (type != null) this.type = type.trim();
        this.zero = zero;
        this.global = global;
    }

    public String getType() {
        return type;
    }

    /**
     * Unlike the constructor, this stores the string exactly as given, without trimming.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public boolean isZero() {
        return zero;
    }

    public void setZero(boolean zero) {
        this.zero = zero;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public int getDna() {
        return dna;
    }

    public void setDna(int dna) {
        this.dna = dna;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public int getChart() {
        return chart;
    }

    public void setChart(int chart) {
        this.chart = chart;
    }

    public short getSpecial() {
        return special;
    }

    public void setSpecial(short special) {
        this.special = special;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public double getMinimum() {
        return minimum;
    }

    /**
     * Stored as given; nothing here checks that minimum stays at or below maximum, and both start
     * at 0.0.
     */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public short getLength() {
        return length;
    }

    /**
     * The parameter is a short, so a caller holding an int must cast it, and values beyond the
     * short range wrap.
     */
    public void setLength(short length) {
        this.length = length;
    }

    public boolean isInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }
}
