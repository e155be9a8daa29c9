/*
 * Maps ImageType constants by ordinal to small integer codes: PIXEL to 1, PLANE to 2, and every
 * other constant to 0; a constant missing at run time is skipped.
 */
package com.miroria.api.dicom;

class ImageTypeMap
{
	static final int[] typeOrdinals = new int[ImageType.values().length];

	static {
		try {
			typeOrdinals[ImageType.PIXEL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {/*intentionally blank*/}
		try {
			typeOrdinals[ImageType.PLANE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {/*intentionally blank*/}
	}
}
