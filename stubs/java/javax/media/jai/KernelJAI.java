// Stand-in for Java Advanced Imaging's javax.media.jai.KernelJAI: a kernel of weights, and the 4x4 ordered-dither mask.
package javax.media.jai;

/** A width x height array of weights, row by row. */
public class KernelJAI {

    /** The 4x4 (Bayer) ordered-dither mask of one band; thresholds in (0, 1). */
    public static final KernelJAI[] DITHER_MASK_441 = {
        new KernelJAI(4, 4, bayer4())
    };

    private final int width;
    private final int height;
    private final float[] data;

    public KernelJAI(int width, int height, float[] data) {
        if (width <= 0 || height <= 0 || data == null || data.length < width * height) {
            throw new IllegalArgumentException("kernel data does not fill " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.data = data.clone();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getElement(int x, int y) {
        return data[y * width + x];
    }

    private static float[] bayer4() {
        int[] order = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
        float[] mask = new float[16];
        for (int n = 0; n < 16; n++) {
            mask[n] = (order[n] + 0.5f) / 16f;
        }
        return mask;
    }
}
