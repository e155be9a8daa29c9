// Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp: a named operation on its parameters, computed when first needed.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

/** An operation node; its rendering (an OpImage) is computed on first use and then kept. */
public class RenderedOp extends PlanarImage {

    private final String operationName;
    private final ParameterBlock parameters;
    private final RenderingHints hints;
    private OpImage rendering;

    RenderedOp(String operationName, ParameterBlock parameters, RenderingHints hints) {
        this.operationName = operationName;
        this.parameters = parameters;
        this.hints = hints;
    }

    public synchronized PlanarImage getRendering() {
        if (rendering == null) {
            rendering = JAI.render(operationName, parameters, hints);
        }
        return rendering;
    }

    @Override
    BufferedImage pixels() {
        return ((OpImage) getRendering()).pixels();
    }

    @Override
    public int getMinX() {
        return getRendering().getMinX();
    }

    @Override
    public int getMinY() {
        return getRendering().getMinY();
    }
}
