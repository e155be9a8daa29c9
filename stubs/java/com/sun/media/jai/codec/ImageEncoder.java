// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageEncoder: writes an image to a stream in a file format.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.awt.image.RenderedImage;

public interface ImageEncoder {

    ImageEncodeParam getParam();

    OutputStream getOutputStream();

    void encode(RenderedImage image) throws IOException;
}
