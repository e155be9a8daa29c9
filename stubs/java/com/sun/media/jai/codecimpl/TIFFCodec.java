// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.TIFFCodec: the TIFF codec.
package com.sun.media.jai.codecimpl;

import java.io.OutputStream;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

/**
 * Makes TIFF encoders; any non-TIFFEncodeParam param, even null, becomes a new TIFFEncodeParam.
 */
public final class TIFFCodec extends ImageCodec {

    public TIFFCodec() {
    }

    @Override
    public String getFormatName() {
        return "tiff";
    }

    @Override
    protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param) {
        return new TIFFImageEncoder(dst, param instanceof TIFFEncodeParam ? param : new TIFFEncodeParam());
    }
}
