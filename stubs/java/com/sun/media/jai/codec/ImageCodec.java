// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageCodec: finds the encoder of a format by name (tiff, bmp, jpeg).
package com.sun.media.jai.codec;

import java.io.OutputStream;
import java.util.Locale;

/** A file format's codec; the static methods find one by format name. */
public abstract class ImageCodec {

    protected ImageCodec() {
    }

    public abstract String getFormatName();

    protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);

    /** The codec of the format named (any case): tiff, bmp or jpeg; null for another name. */
    public static ImageCodec getCodec(String name) {
        String format = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
        String className;
        switch (format) {
            case "tiff":
                className = "com.sun.media.jai.codecimpl.TIFFCodec";
                break;
            case "bmp":
                className = "com.sun.media.jai.codecimpl.BMPCodec";
                break;
            case "jpeg":
                className = "com.sun.media.jai.codecimpl.JPEGCodec";
                break;
            default:
                return null;
        }
        try {
            return (ImageCodec) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("codec " + className + " cannot be made", e);
        }
    }

    /** An encoder of the named format writing to dst, or null when no codec has that name. */
    public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
        ImageCodec codec = getCodec(name);
        return codec == null ? null : codec.createImageEncoder(dst, param);
    }
}
