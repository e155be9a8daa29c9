package com.miroria.api.framework.xml.transaction;

import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;

/** Writes and reads NamedValues field by field, with the aliases that the serializer was given. */
public class NamedValueConverter extends ReflectionConverter {

    public NamedValueConverter(Mapper mapper, ReflectionProvider reflectionProvider) {
        super(mapper, reflectionProvider, NamedValue.class);
    }
}
