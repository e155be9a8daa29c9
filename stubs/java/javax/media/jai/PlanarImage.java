// Stand-in for Java Advanced Imaging's javax.media.jai.PlanarImage: a RenderedImage whose pixels are held whole in a BufferedImage, at any origin.
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * An image whose pixels are one BufferedImage placed with its top left corner at
 * (getMinX(), getMinY()). It is one tile.
 */
public abstract class PlanarImage implements RenderedImage {

    protected PlanarImage() {
    }

    /** The pixels; pixel (0,0) of it is pixel (getMinX(), getMinY()) of this image. */
    abstract BufferedImage pixels();

    @Override
    public abstract int getMinX();

    @Override
    public abstract int getMinY();

    @Override
    public int getWidth() {
        return pixels().getWidth();
    }

    @Override
    public int getHeight() {
        return pixels().getHeight();
    }

    public Rectangle getBounds() {
        return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
    }

    /** A copy of the pixels as a BufferedImage (its origin at 0,0). */
    public BufferedImage getAsBufferedImage() {
        BufferedImage image = pixels();
        WritableRaster copy = image.getColorModel().createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        copy.setDataElements(0, 0, image.getRaster());
        return new BufferedImage(image.getColorModel(), copy, image.isAlphaPremultiplied(), null);
    }

    @Override
    public Vector<RenderedImage> getSources() {
        return null;
    }

    @Override
    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    @Override
    public String[] getPropertyNames() {
        return null;
    }

    @Override
    public ColorModel getColorModel() {
        return pixels().getColorModel();
    }

    @Override
    public SampleModel getSampleModel() {
        return pixels().getSampleModel();
    }

    @Override
    public int getNumXTiles() {
        // In this stub every image is always one tile covering its whole bounds. A JAI PlanarImage
        // instead derives its tile count from its tile grid and can hold many tiles.
        return 1;
    }

    @Override
    public int getNumYTiles() {
        return 1;
    }

    @Override
    public int getMinTileX() {
        return 0;
    }

    @Override
    public int getMinTileY() {
        return 0;
    }

    @Override
    public int getTileWidth() {
        // The tile size is fixed to the image size here. In JAI, tile width and height are
        // properties of the image's layout and can be smaller than the image.
        return getWidth();
    }

    @Override
    public int getTileHeight() {
        return getHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return getMinX();
    }

    @Override
    public int getTileGridYOffset() {
        return getMinY();
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        if (tileX != 0 || tileY != 0) {
            return null;
        }
        return pixels().getRaster().createTranslatedChild(getMinX(), getMinY());
    }

    @Override
    public Raster getData() {
        return getData(getBounds());
    }

    @Override
    public Raster getData(Rectangle rect) {
        Rectangle area = rect.intersection(getBounds());
        if (area.isEmpty()) {
            throw new IllegalArgumentException("the region lies outside the image");
        }
        WritableRaster copy = Raster.createWritableRaster(
                getSampleModel().createCompatibleSampleModel(area.width, area.height), area.getLocation());
        Raster source = getTile(0, 0).createChild(area.x, area.y, area.width, area.height, area.x, area.y, null);
        // the source's origin is added to the position given
        copy.setDataElements(0, 0, source);
        return copy;
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            return (WritableRaster) getData();
        }
        Rectangle area = raster.getBounds().intersection(getBounds());
        if (!area.isEmpty()) {
            Raster source = getTile(0, 0).createChild(area.x, area.y, area.width, area.height, area.x, area.y, null);
            raster.setDataElements(0, 0, source);
        }
        return raster;
    }
}
