/*
 * Pairs a new, empty DataMap of entries with the Parser given at construction.
 */
package com.miroria.api.mdata.philips.hdi5000;

import com.miroria.api.data.DataMap;

class ParserBuffer {
    DataMap<Object> entries;
    final Parser parser;

    ParserBuffer(Parser parser) {
        this.parser = parser;
        entries = new DataMap<Object>();
    }
}
