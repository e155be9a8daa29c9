package com.miroria.api.mdata.philips.hdi5000;

/**
 * One configured column of a report section: the program variable it fills (name), which of several numbers on the
 * line it takes (value), and whether it is a maternal rather than a fetal value (enabled).
 */
class ParserEntry {

    final Parser parser;
    final String name;
    final String value;
    final boolean enabled;

    ParserEntry(Parser parser, String name, String value, boolean enabled) {
        this.parser = parser;
        this.name = name;
        this.value = value == null ? "" : value;
        this.enabled = enabled;
    }
}
