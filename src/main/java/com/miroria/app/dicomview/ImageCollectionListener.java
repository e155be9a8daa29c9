package com.miroria.app.dicomview;

import java.util.EventListener;

/**
 * ImageListener, listen to images being loaded into an image collection
 */
public interface ImageCollectionListener extends EventListener {
	
	void imageInformationLoaded(ImageCollectionEvent ae);

	void collectionPopulated(ImageCollectionEvent e);
}
