/*
 * Holds one name and value pair with an enabled flag, linked to the Parser passed at construction.
 */
package com.miroria.api.mdata.philips.hdi5000;

class ParsedEntry {
    String name;
    String value;
    boolean enabled;
    final Parser parser;

    ParsedEntry(Parser parser, String name, String value, boolean enabled) {
        this.parser = parser;
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }
}
