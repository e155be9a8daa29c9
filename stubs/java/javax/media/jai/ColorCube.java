// Stand-in for Java Advanced Imaging's javax.media.jai.ColorCube: the palette of an ordered dither, as levels of each band.
package javax.media.jai;

/**
 * A colour cube: band b has |dimension[b]| evenly spaced levels (0..255); a colour's index is
 * offset + the sum of each band's level times the product of the sizes of the bands before it.
 */
public class ColorCube {

    private final int dataType;
    private final int offset;
    private final int[] dimension;

    private ColorCube(int dataType, int offset, int[] dimension) {
        this.dataType = dataType;
        this.offset = offset;
        this.dimension = dimension.clone();
    }

    public static ColorCube createColorCube(int dataType, int offset, int[] dimension) {
        if (dimension == null || dimension.length == 0) {
            throw new IllegalArgumentException("a colour cube needs at least one band");
        }
        for (int d : dimension) {
            if (Math.abs(d) < 2) {
                throw new IllegalArgumentException("each band of a colour cube needs two levels or more");
            }
        }
        return new ColorCube(dataType, offset, dimension);
    }

    public int getOffset() {
        return offset;
    }

    public int getNumBands() {
        return dimension.length;
    }

    public int[] getDimension() {
        return dimension.clone();
    }

    /** The number of colours of the cube. */
    int size() {
        int size = 1;
        for (int d : dimension) {
            size *= Math.abs(d);
        }
        return size;
    }
}
