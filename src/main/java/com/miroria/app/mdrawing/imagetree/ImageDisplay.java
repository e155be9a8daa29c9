package com.miroria.app.mdrawing.imagetree;

import javax.media.jai.PlanarImage;

/** A component that shows an image; the magnifier enlarges the image of such a source. */
interface ImageDisplay {
	PlanarImage getImage();
}
