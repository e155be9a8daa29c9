// Stand-in for the commercial DICOM toolkit com.archimed.dicom: UIDEntry, one UID of the toolkit's table (constant, UID string, name).
package com.archimed.dicom;

/** A UID with the toolkit's integer constant for it, its name, a short name and its kind. */
public class UIDEntry {

    public static final int OTHER = 0;
    public static final int SOP_CLASS = 1;
    public static final int TRANSFER_SYNTAX = 2;
    public static final int META_SOP_CLASS = 3;
    public static final int APPLICATION_CONTEXT = 4;

    private final int constant;
    private final String value;
    private final String name;
    private final String acronym;
    private final int type;

    public UIDEntry(int constant, String value, String name, String acronym, int type) {
        this.constant = constant;
        this.value = value;
        this.name = name;
        this.acronym = acronym;
        this.type = type;
    }

    public int getConstant() {
        return constant;
    }

    /** The UID string. */
    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getAcronym() {
        return acronym;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return value + " (" + name + ")";
    }
}
