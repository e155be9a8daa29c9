// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.BMPCodec: the BMP codec.
package com.sun.media.jai.codecimpl;

import java.io.OutputStream;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;

/**
 * Makes BMP encoders; any non-BMPEncodeParam param, even null, becomes uncompressed defaults.
 */
public final class BMPCodec extends ImageCodec {

    public BMPCodec() {
    }

    @Override
    public String getFormatName() {
        return "bmp";
    }

    @Override
    protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param) {
        return new BMPImageEncoder(dst, param instanceof BMPEncodeParam ? param : new BMPEncodeParam());
    }
}
