/*
 * Holds one mapping target that DicomNode.scan reads: key names the measurement value, flag
 * selects 1 or 0 for setValue, index is passed through, and altName with sideName give a
 * side-specific key.
 */
package com.miroria.api.mdata.dicom;

class MappingEntry {
    final Parser owner;
    String key;
    boolean flag;
    int index;
    String altName;
    String sideName;
    boolean optional;

    MappingEntry(Parser owner, String key, boolean flag, int index, String altName, String sideName, boolean optional) {
        this.index = 1;
        this.owner = owner;
        this.key = key;
        this.flag = flag;
        this.index = index;
        this.altName = altName;
        this.sideName = sideName;
        this.optional = optional;
    }
}
