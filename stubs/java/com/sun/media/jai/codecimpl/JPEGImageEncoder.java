// Stand-in for Java Advanced Imaging's com.sun.media.jai.codecimpl.JPEGImageEncoder: writes JPEG through the JDK's ImageIO JPEG writer.
package com.sun.media.jai.codecimpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;
import com.sun.media.jai.codec.JPEGEncodeParam;

public class JPEGImageEncoder extends ImageEncoderImpl {

    public JPEGImageEncoder(OutputStream output, ImageEncodeParam param) {
        super(output, param);
    }

    @Override
    public void encode(RenderedImage image) throws IOException {
        // JPEG has no alpha channel
        write("jpeg", withoutAlpha(image));
    }

    @Override
    protected void configure(ImageWriteParam writeParam, RenderedImage image) {
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionQuality(((JPEGEncodeParam) param).getQuality());
    }
}
