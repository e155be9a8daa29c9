// Stand-in for Java Advanced Imaging's javax.media.jai.Interpolation: the resampling a scale uses, carried out by Java2D.
package javax.media.jai;

import java.awt.RenderingHints;

/** A resampling kind, handed on to Java2D's interpolation hints. */
public class Interpolation {

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private final int type;

    private Interpolation(int type) {
        this.type = type;
    }

    public static Interpolation getInstance(int type) {
        if (type < INTERP_NEAREST || type > INTERP_BICUBIC_2) {
            throw new IllegalArgumentException("unknown interpolation type " + type);
        }
        return new Interpolation(type);
    }

    /** The Java2D interpolation hint value for this kind. */
    Object renderingHint() {
        switch (type) {
            case INTERP_NEAREST:
                return RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            case INTERP_BILINEAR:
                return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
            default:
                return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
        }
    }
}
