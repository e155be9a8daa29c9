package com.miroria.api.mdata.philips.hd3;

/** Data type for one field value. */
class ValueSpec {

    String type, unit;

    /** if 'true', values are stored with flag 0, else with flag 1 */
    boolean inverted;

    final Parser parser;

    ValueSpec(Parser parser, String type, String unit, boolean inverted) {
        this.parser = parser;
        this.type = type;
        this.unit = unit;
        this.inverted = inverted;
    }
}
