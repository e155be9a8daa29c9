/*
 * Loads a collection's images in the background: fetches them from the collection's broker, sorts
 * them, appends each one, then marks the collection loaded and notifies listeners.
 */
package com.miroria.app.dicomview;

class ImageCollectionLoadThread extends Thread {

    final ImageCollection collection;

    public ImageCollectionLoadThread(ImageCollection collection) {
        this.collection = collection;
    }

    @Override
    public void run() {

        DCMImage[] array = this.collection.broker.getDCMImages(this.collection.queryData);
        // A null result from the broker leaves the collection unloaded and fires no notification.
        if (array == null) {
            return;
        }

        this.collection.sortImages(array);

        int i = 0;
        while (i < array.length) {
            this.collection.images.add(array[i++]);
        }

        // Set only after all images are appended, so the listeners fired next see the full list.
        this.collection.loaded = true;
        this.collection.fireCollectionPopulated();
    }
}
