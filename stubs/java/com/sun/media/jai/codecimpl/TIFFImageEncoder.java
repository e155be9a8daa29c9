// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.TIFFImageEncoder: writes TIFF through the JDK's ImageIO TIFF writer.
package com.sun.media.jai.codecimpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;
import com.sun.media.jai.codec.TIFFEncodeParam;

public class TIFFImageEncoder extends ImageEncoderImpl {

    public TIFFImageEncoder(OutputStream output, ImageEncodeParam param) {
        super(output, param);
    }

    @Override
    public void encode(RenderedImage image) throws IOException {
        write("tiff", image);
    }

    @Override
    protected void configure(ImageWriteParam writeParam, RenderedImage image) throws IOException {
        int compression = ((TIFFEncodeParam) param).getCompression();
        if (compression == TIFFEncodeParam.COMPRESSION_NONE) {
            writeParam.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            return;
        }
        String type;
        switch (compression) {
            case TIFFEncodeParam.COMPRESSION_GROUP3_1D:
                type = "CCITT RLE";
                break;
            case TIFFEncodeParam.COMPRESSION_GROUP3_2D:
                type = "CCITT T.4";
                break;
            case TIFFEncodeParam.COMPRESSION_GROUP4:
                type = "CCITT T.6";
                break;
            case TIFFEncodeParam.COMPRESSION_JPEG_TTN2:
                type = "JPEG";
                break;
            case TIFFEncodeParam.COMPRESSION_PACKBITS:
                type = "PackBits";
                break;
            default:
                // Only COMPRESSION_DEFLATE reaches this branch, since setCompression rejects other
                // numbers; no deflate level is passed, as this stub has no counterpart to JAI's
                // setDeflateLevel.
                type = "Deflate";
                break;
        }
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionType(type);
    }
}
