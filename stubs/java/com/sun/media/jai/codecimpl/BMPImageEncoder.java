// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.BMPImageEncoder: writes BMP through the JDK's ImageIO BMP writer.
package com.sun.media.jai.codecimpl;

import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

/**
 * Drops alpha, then writes BMP as BI_RLE8 or BI_RLE4 only for compressed 8- or 4-bit palette
 * images, else BI_RGB.
 */
public class BMPImageEncoder extends ImageEncoderImpl {

    public BMPImageEncoder(OutputStream output, ImageEncodeParam param) {
        super(output, param);
    }

    @Override
    public void encode(RenderedImage image) throws IOException {
        write("bmp", withoutAlpha(image));
    }

    @Override
    protected void configure(ImageWriteParam writeParam, RenderedImage image) throws IOException {
        String type = "BI_RGB";
        if (((BMPEncodeParam) param).isCompressed() && image.getColorModel() instanceof IndexColorModel) {
            int bits = image.getColorModel().getPixelSize();
            if (bits == 8) {
                type = "BI_RLE8";
            } else if (bits == 4) {
                type = "BI_RLE4";
            }
        }
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionType(type);
    }
}
