package com.miroria.api.framework.xml.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/** Interface for deserializers. */
public interface ObjectDeserializer
{
    /** Load an object.
     * @param is The InputStream from which to read the object.
     * @param loader ClassLoader to load classes with.
     * @return The object loaded from the InputStream.
     * @throws java.io.IOException If an error occurs during reading. */
    Object read(InputStream is, ClassLoader loader)
            throws IOException;

    /** Load an object.
     * @param is The InputStream from which to read the object.
     * @return The object loaded from the InputStream.
     * @throws java.io.IOException If an error occurs during reading. */
    Object read(InputStream is)
            throws IOException;

    /** Load an object.
     * @param reader The Reader from which to read the object.
     * @param loader ClassLoader to load classes with.
     * @return The object loaded from the Reader.
     * @throws java.io.IOException If an error occurs during reading. */
    Object read(Reader reader, ClassLoader loader)
            throws IOException;

    /** Load an object.
     * @param reader The Reader from which to read the object.
     * @return The object loaded from the Reader.
     * @throws java.io.IOException If an error occurs during reading. */
    Object read(Reader reader)
            throws IOException;
}
