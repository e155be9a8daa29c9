// Stand-in for Java Advanced Imaging's javax.media.jai.ImageLayout: the colour model an operation's result is to have.
package javax.media.jai;

import java.awt.image.ColorModel;

/** The layout asked of an operation's result; the stand-in honours the colour model. */
public class ImageLayout implements Cloneable {

    private ColorModel colorModel;

    public ImageLayout() {
    }

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }

    /** The colour model set, else the fallback image's, else null. */
    public ColorModel getColorModel(java.awt.image.RenderedImage fallback) {
        if (colorModel != null) {
            return colorModel;
        }
        return fallback == null ? null : fallback.getColorModel();
    }
}
