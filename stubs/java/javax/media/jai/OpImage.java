// Stand-in for Java Advanced Imaging's javax.media.jai.OpImage: the computed result of an operation.
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The computed pixels of an operation, placed at an origin. */
public class OpImage extends PlanarImage {

    private final BufferedImage pixels;
    private final int minX;
    private final int minY;
    private TileCache tileCache;

    OpImage(BufferedImage pixels, int minX, int minY) {
        this.pixels = pixels;
        this.minX = minX;
        this.minY = minY;
    }

    @Override
    BufferedImage pixels() {
        return pixels;
    }

    @Override
    public int getMinX() {
        return minX;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    /** Sets the tile cache; the pixels are held whole, so it is only kept. */
    public void setTileCache(TileCache cache) {
        this.tileCache = cache;
    }
}
