package com.miroria.api.mdata.philips.hd3;

import com.miroria.api.data.DataMap;

/** Field specifications read from one section element of the configuration. */
class Section {

    /** mappings of field names to ValueSpec objects */
    DataMap<Object> fields;

    final Parser parser;

    Section(Parser parser) {
        this.parser = parser;
        fields = new DataMap<>();
    }
}
