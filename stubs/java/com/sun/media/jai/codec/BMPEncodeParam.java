// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.BMPEncodeParam: whether a BMP file is run-length compressed.
package com.sun.media.jai.codec;

/** BMP settings: run-length compression (only for 4- and 8-bit palette images) or none. */
public class BMPEncodeParam implements ImageEncodeParam {

    private boolean compressed;

    public BMPEncodeParam() {
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
