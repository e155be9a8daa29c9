package com.miroria.app.print;

import com.miroria.app.dicomview.DCMImage;

/**
 * for getting images from whatever object implements this interface
 */
public interface ImageContainer
{
	/**
	 * get all the images from the object implementing this
	 * @return an array of DCMImages. This may be null or contain null entries
	 */
	DCMImage[] getImages ();
	
}
