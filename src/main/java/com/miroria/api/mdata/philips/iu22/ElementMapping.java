/*
 * Holds the measurement tag and optional flag that the parser assigns to one lookup key.
 */
package com.miroria.api.mdata.philips.iu22;

class ElementMapping {

    final Parser parser;
    String tag;
    boolean optional;

    ElementMapping(Parser owner, String tag, boolean optional)
    {
        parser = owner;
        this.tag = tag;
        this.optional = optional;
    }
}
