// Stand-in for Java Advanced Imaging's javax.media.jai.JAI: JAI.create for the operations the program uses (awtImage, crop, scale, orderedDither), computed with Java2D.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Locale;

/**
 * Creates operation nodes. The operations (names as in JAI, any case):
 * <ul>
 * <li>awtImage: parameter 0 a java.awt.Image;</li>
 * <li>crop: source 0, parameters x, y, width, height (the result keeps the source's coordinates);</li>
 * <li>scale: source 0, parameters xScale, yScale, xTrans, yTrans, Interpolation
 *     (a pixel at x goes to x * xScale + xTrans);</li>
 * <li>orderedDither: source 0, parameters a ColorCube and the KernelJAI[] dither mask; the
 *     colour model of a KEY_IMAGE_LAYOUT hint, if given, is the result's.</li>
 * </ul>
 * Another name is refused with an IllegalArgumentException, as JAI does.
 */
public final class JAI {

    /** The hint whose value (an ImageLayout) says what the result of an operation is to be like. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new LayoutKey();

    private static final class LayoutKey extends RenderingHints.Key {
        LayoutKey() {
            super(1);
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    }

    private JAI() {
    }

    public static RenderedOp create(String opName, ParameterBlock args) {
        return create(opName, args, null);
    }

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        operation(opName);
        return new RenderedOp(opName, args == null ? new ParameterBlock() : args, hints);
    }

    public static RenderedOp create(String opName, RenderedImage source, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        ParameterBlock args = new ParameterBlock();
        args.addSource(source);
        args.add(param1);
        args.add(param2);
        args.add(param3);
        args.add(param4);
        args.add(param5);
        return create(opName, args, null);
    }

    private static String operation(String opName) {
        String op = opName == null ? "" : opName.toLowerCase(Locale.ENGLISH);
        // Only these four operations exist in this stub. Any other name that JAI registers, such
        // as rotate or convolve, throws the IllegalArgumentException here, just as an unknown name
        // would.
        switch (op) {
            case "awtimage":
            case "crop":
            case "scale":
            case "ordereddither":
                return op;
            default:
                throw new IllegalArgumentException("JAI: no operation named \"" + opName + "\"");
        }
    }

    /** Computes an operation. */
    static OpImage render(String opName, ParameterBlock args, RenderingHints hints) {
        switch (operation(opName)) {
            case "awtimage":
                return awtImage((Image) args.getObjectParameter(0));
            case "crop":
                return crop(source(args), args.getFloatParameter(0), args.getFloatParameter(1),
                        args.getFloatParameter(2), args.getFloatParameter(3));
            case "scale":
                return scale(source(args), args.getFloatParameter(0), args.getFloatParameter(1),
                        args.getFloatParameter(2), args.getFloatParameter(3),
                        args.getNumParameters() > 4 ? (Interpolation) args.getObjectParameter(4) : null);
            default:
                ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
                return orderedDither(source(args), (ColorCube) args.getObjectParameter(0),
                        (KernelJAI[]) args.getObjectParameter(1), layout);
        }
    }

    private static RenderedImage source(ParameterBlock args) {
        Object source = args.getNumSources() > 0 ? args.getSource(0) : null;
        if (!(source instanceof RenderedImage)) {
            throw new IllegalArgumentException("JAI: the operation needs a rendered source image");
        }
        return (RenderedImage) source;
    }

    /** The source's pixels as a BufferedImage and its origin. */
    private static BufferedImage pixelsOf(RenderedImage image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        if (image instanceof PlanarImage) {
            return ((PlanarImage) image).pixels();
        }
        WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(raster.createWritableTranslatedChild(image.getMinX(), image.getMinY()));
        return new BufferedImage(image.getColorModel(), raster, image.getColorModel().isAlphaPremultiplied(), null);
    }

    private static OpImage awtImage(Image image) {
        if (image == null) {
            throw new IllegalArgumentException("JAI awtImage: no image");
        }
        if (image instanceof BufferedImage) {
            return new OpImage((BufferedImage) image, 0, 0);
        }
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                throw new IllegalArgumentException("JAI awtImage: the image could not be loaded");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("JAI awtImage: interrupted while loading the image", e);
        }
        int width = grabber.getWidth();
        int height = grabber.getHeight();
        BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        copy.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
        return new OpImage(copy, 0, 0);
    }

    private static OpImage crop(RenderedImage source, float x, float y, float width, float height) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int x1 = (int) Math.ceil(x + width);
        int y1 = (int) Math.ceil(y + height);
        Rectangle area = new Rectangle(x0, y0, x1 - x0, y1 - y0);
        Rectangle bounds = new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight());
        if (area.isEmpty() || !bounds.contains(area)) {
            throw new IllegalArgumentException("JAI crop: the rectangle " + area + " is not inside the image " + bounds);
        }
        BufferedImage pixels = pixelsOf(source);
        BufferedImage part = pixels.getSubimage(x0 - source.getMinX(), y0 - source.getMinY(), area.width, area.height);
        return new OpImage(part, x0, y0);
    }

    private static OpImage scale(RenderedImage source, float xScale, float yScale, float xTrans, float yTrans,
            Interpolation interpolation) {
        if (xScale <= 0 || yScale <= 0) {
            throw new IllegalArgumentException("JAI scale: the scale factors must be positive");
        }
        double x0 = source.getMinX() * (double) xScale + xTrans;
        double y0 = source.getMinY() * (double) yScale + yTrans;
        int minX = (int) Math.round(x0);
        int minY = (int) Math.round(y0);
        int width = Math.max(1, (int) Math.round(x0 + source.getWidth() * (double) xScale) - minX);
        int height = Math.max(1, (int) Math.round(y0 + source.getHeight() * (double) yScale) - minY);
        BufferedImage pixels = pixelsOf(source);
        BufferedImage result = new BufferedImage(width, height, scaledType(pixels));
        Graphics2D g = result.createGraphics();
        try {
            // The resampling is Java2D's, driven by the interpolation hint, not JAI's own
            // Interpolation kernels, so pixel values can differ from JAI's. INTERP_BICUBIC_2 also
            // gets the same bicubic hint as INTERP_BICUBIC, whereas JAI uses a different cubic for
            // each.
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation == null
                    ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : interpolation.renderingHint());
            AffineTransform transform = AffineTransform.getTranslateInstance(x0 - minX, y0 - minY);
            transform.scale(xScale, yScale);
            g.drawImage(pixels, transform, null);
        } finally {
            g.dispose();
        }
        return new OpImage(result, minX, minY);
    }

    private static int scaledType(BufferedImage image) {
        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_BGR:
            case BufferedImage.TYPE_3BYTE_BGR:
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_BYTE_GRAY:
            case BufferedImage.TYPE_USHORT_GRAY:
                return image.getType();
            default:
                return image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        }
    }

    private static OpImage orderedDither(RenderedImage source, ColorCube cube, KernelJAI[] mask, ImageLayout layout) {
        if (cube == null || mask == null || mask.length == 0) {
            throw new IllegalArgumentException("JAI orderedDither: needs a colour cube and a dither mask");
        }
        int bands = cube.getNumBands();
        BufferedImage pixels = pixelsOf(source);
        Raster in = pixels.getRaster();
        int srcBands = in.getNumBands();
        // A one-band cube over an image of three or more bands dithers each pixel's luma (0.299 R
        // + 0.587 G + 0.114 B). A source with more bands than the cube has its extra bands
        // ignored. JAI's orderedDither instead needs the colour map and the source to have the
        // same number of bands.
        boolean toGrey = bands == 1 && srcBands >= 3;
        if (!toGrey && srcBands < bands) {
            throw new IllegalArgumentException("JAI orderedDither: the image has " + srcBands
                    + " bands, the colour cube " + bands);
        }
        int width = pixels.getWidth();
        int height = pixels.getHeight();
        int[] dims = cube.getDimension();
        int[] multipliers = new int[bands];
        int multiplier = 1;
        for (int b = 0; b < bands; b++) {
            dims[b] = Math.abs(dims[b]);
            multipliers[b] = multiplier;
            multiplier *= dims[b];
        }
        ColorModel cm = layout == null ? null : layout.getColorModel(null);
        if (!(cm instanceof IndexColorModel)) {
            cm = cubeColorModel(cube, dims, multipliers);
        }
        WritableRaster out = cm.createCompatibleWritableRaster(width, height);
        int maxIndex = (1 << cm.getPixelSize()) - 1;
        ColorModel srcModel = pixels.getColorModel();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = cube.getOffset();
                for (int b = 0; b < bands; b++) {
                    double value;
                    if (toGrey) {
                        int rgb = srcModel.getRGB(pixels.getRaster().getDataElements(x, y, null));
                        value = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                    } else {
                        int size = in.getSampleModel().getSampleSize(b);
                        value = in.getSample(x, y, b) * 255.0 / ((1 << size) - 1);
                    }
                    double step = 255.0 / (dims[b] - 1);
                    int level = (int) Math.floor(value / step);
                    double fraction = value / step - level;
                    KernelJAI kernel = mask[Math.min(b, mask.length - 1)];
                    if (fraction > kernel.getElement(x % kernel.getWidth(), y % kernel.getHeight())) {
                        level++;
                    }
                    level = Math.max(0, Math.min(dims[b] - 1, level));
                    index += level * multipliers[b];
                }
                out.setSample(x, y, 0, Math.min(maxIndex, index));
            }
        }
        return new OpImage(new BufferedImage(cm, out, false, null), source.getMinX(), source.getMinY());
    }

    /** An index colour model with the cube's colours (grey levels for a one-band cube). */
    private static IndexColorModel cubeColorModel(ColorCube cube, int[] dims, int[] multipliers) {
        int size = cube.getOffset() + cube.size();
        int bits = 1;
        while ((1 << bits) < size) {
            bits++;
        }
        bits = bits <= 1 ? 1 : bits <= 2 ? 2 : bits <= 4 ? 4 : 8;
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        for (int n = 0; n < cube.size(); n++) {
            int[] level = new int[dims.length];
            for (int band = 0; band < dims.length; band++) {
                level[band] = (n / multipliers[band]) % dims[band] * 255 / (dims[band] - 1);
            }
            int i = cube.getOffset() + n;
            r[i] = (byte) level[0];
            g[i] = (byte) (dims.length > 1 ? level[1] : level[0]);
            b[i] = (byte) (dims.length > 2 ? level[2] : level[0]);
        }
        return new IndexColorModel(bits, size, r, g, b);
    }
}
