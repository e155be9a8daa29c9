// Stand-in for the commercial DICOM toolkit com.archimed.dicom: ATValue, an attribute tag held as a value (VR AT).
package com.archimed.dicom;

/** A (group, element) tag as the value of an AT attribute. */
public class ATValue {

    private final int group;
    private final int element;

    public ATValue(int group, int element) {
        this.group = group & 0xffff;
        this.element = element & 0xffff;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ATValue && ((ATValue) o).group == group && ((ATValue) o).element == element;
    }

    @Override
    public int hashCode() {
        return group << 16 | element;
    }

    @Override
    public String toString() {
        return String.format("(%04X,%04X)", group, element);
    }
}
