/*
 * Holds one config mapping: the value name, a 0 or 1 index taken from the zero-index flag, and
 * whether the largest value wins.
 */
package com.miroria.api.mdata.siemens.antares;

class FieldMapping
{
    String name;
    int index;
    boolean takeMax;
    final Parser parser;

    FieldMapping(Parser parser, String name, boolean zeroIndex, boolean max)
    {
        boolean debug = Parser.debug;

        this.parser = parser;
        this.name = name;
        boolean i = zeroIndex;

        if (!debug) {
            i = !i;
        }

        index = (i?1:0);
        takeMax = max;
    }
}
