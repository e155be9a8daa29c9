/*
 * Holds the label and unit that one channel code maps to; when ToshibaMeasurement.mode is 0, a
 * null unit leaves the empty-string default in place.
 */
package com.miroria.api.mdata.toshiba;

class ChannelMapping {

    String label;
    String unit = "";

    ChannelMapping(String label, String unit) {
        String value = label;
        if (ToshibaMeasurement.mode == 0) {
            this.label = label;
            // without a unit the empty default stays
            if (unit == null) {
                return;
            }
            value = unit;
        }
        this.unit = value;
    }
}
