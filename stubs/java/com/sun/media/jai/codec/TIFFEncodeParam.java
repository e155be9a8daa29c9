// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.TIFFEncodeParam: the compression of a TIFF file.
package com.sun.media.jai.codec;

/** TIFF settings: the compression (TIFF tag 259 numbers). */
public class TIFFEncodeParam implements ImageEncodeParam {

    public static final int COMPRESSION_NONE = 1;
    public static final int COMPRESSION_GROUP3_1D = 2;
    public static final int COMPRESSION_GROUP3_2D = 3;
    public static final int COMPRESSION_GROUP4 = 4;
    public static final int COMPRESSION_JPEG_TTN2 = 7;
    public static final int COMPRESSION_PACKBITS = 32773;
    public static final int COMPRESSION_DEFLATE = 32946;

    /**
     * Compression is the only setting this stub keeps; JAI's class also holds tiling, extra images
     * and a deflate level, which are missing here.
     */
    private int compression = COMPRESSION_NONE;

    public TIFFEncodeParam() {
    }

    public int getCompression() {
        return compression;
    }

    public void setCompression(int compression) {
        switch (compression) {
            case COMPRESSION_NONE:
            case COMPRESSION_GROUP3_1D:
            case COMPRESSION_GROUP3_2D:
            case COMPRESSION_GROUP4:
            case COMPRESSION_JPEG_TTN2:
            case COMPRESSION_PACKBITS:
            case COMPRESSION_DEFLATE:
                this.compression = compression;
                break;
            default:
                throw new IllegalArgumentException("unknown TIFF compression " + compression);
        }
    }
}
