// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageEncoderImpl: the base of the encoders, writing through ImageIO.
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** An encoder that writes with the JDK's ImageIO writer of its format. */
public abstract class ImageEncoderImpl implements ImageEncoder {

    protected OutputStream output;
    protected ImageEncodeParam param;

    protected ImageEncoderImpl(OutputStream output, ImageEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    @Override
    public ImageEncodeParam getParam() {
        return param;
    }

    @Override
    public OutputStream getOutputStream() {
        return output;
    }

    /** Writes the image with the ImageIO writer of the format, its settings made by configure. */
    protected void write(String format, RenderedImage image) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext()) {
            throw new IOException("no ImageIO writer for " + format);
        }
        ImageWriter writer = writers.next();
        ImageOutputStream stream = ImageIO.createImageOutputStream(output);
        try {
            writer.setOutput(stream);
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            configure(writeParam, image);
            writer.write(null, new IIOImage(image, null, null), writeParam);
        } finally {
            writer.dispose();
            stream.close();
        }
        output.flush();
    }

    /** Sets the writer's settings from the encode parameters. */
    protected abstract void configure(ImageWriteParam writeParam, RenderedImage image) throws IOException;

    /** The image without its alpha channel, for formats that have none. */
    protected static RenderedImage withoutAlpha(RenderedImage image) {
        ColorModel cm = image.getColorModel();
        if (cm == null || !cm.hasAlpha()) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        try {
            g.drawRenderedImage(image, java.awt.geom.AffineTransform.getTranslateInstance(-image.getMinX(), -image.getMinY()));
        } finally {
            g.dispose();
        }
        return rgb;
    }
}
