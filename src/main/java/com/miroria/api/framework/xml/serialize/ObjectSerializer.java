package com.miroria.api.framework.xml.serialize;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Interface for serializers.
 */
public interface ObjectSerializer {
    /**
     * Serialize the object to the stream.
     *
     * @param os The OutputStream to write to.
     * @throws java.io.IOException If an error occurs during writing.
     */
    void write(Object obj, OutputStream os) throws IOException;

    /**
     * Serialize the object's XML to the writer.
     *
     * @param writer The Writer to write to.
     * @throws java.io.IOException If an error occurs during writing.
     */
    void write(Object obj, Writer writer) throws IOException;
}
