/*
 * Orders DCMImage objects by wrapping each one in an ImageComparisonWrapper bound to the
 * collection and passing both to ImageCollection.compare, so sorting reuses the collection's
 * ordering rules.
 */
package com.miroria.app.dicomview;

import java.util.Comparator;

class ImageComparator implements Comparator<DCMImage> {

    final ImageCollection collection;

    ImageComparator(ImageCollection collection) {
        this.collection = collection;
    }

    @Override
    public int compare(DCMImage image, DCMImage otherImage) {

        return ImageCollection.compare(new ImageComparisonWrapper(this.collection, image), new ImageComparisonWrapper(this.collection, otherImage));
    }
}
