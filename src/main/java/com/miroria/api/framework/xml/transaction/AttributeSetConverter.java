package com.miroria.api.framework.xml.transaction;

import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.mapper.Mapper;

/** Writes and reads an AttributeSet as the list of its named values. */
public class AttributeSetConverter extends CollectionConverter {

    public AttributeSetConverter(Mapper mapper) {
        super(mapper, AttributeSet.class);
    }
}
