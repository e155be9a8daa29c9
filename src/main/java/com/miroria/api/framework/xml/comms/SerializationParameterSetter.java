/*
 * One-method callback that receives a serializer so a caller can apply its aliases, converters or
 * other settings to it.
 */
package com.miroria.api.framework.xml.comms;

import com.miroria.api.framework.xml.serialize.AbstractObjectSerializerBase;

public interface SerializationParameterSetter {

    public void setParameters(AbstractObjectSerializerBase serializer);

}
