// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.JPEGCodec: the JPEG codec.
package com.sun.media.jai.codecimpl;

import java.io.OutputStream;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

/**
 * Makes JPEG encoders; any non-JPEGEncodeParam param, even null, becomes quality 0.75.
 */
public final class JPEGCodec extends ImageCodec {

    public JPEGCodec() {
    }

    @Override
    public String getFormatName() {
        return "jpeg";
    }

    @Override
    protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param) {
        return new JPEGImageEncoder(dst, param instanceof JPEGEncodeParam ? param : new JPEGEncodeParam());
    }
}
