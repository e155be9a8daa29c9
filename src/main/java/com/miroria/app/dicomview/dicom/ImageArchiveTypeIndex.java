/*
 * Maps each ImageArchiveType ordinal to a fixed code, DICOM 1, MIRORIA 2, FILE 3; every other slot
 * stays 0.
 */
package com.miroria.app.dicomview.dicom;

import com.miroria.api.utils.ImageArchiveType;

/**
 * An image storage type index.
 *
 */
class ImageArchiveTypeIndex {

	/** The ordinals. */
	static final int[] ordinals = new int[ImageArchiveType.values().length];

	static {

		// Each constant gets its own try, so a NoSuchFieldError from one leaves only its slot at
		// 0.
		try {

			ordinals[ImageArchiveType.DICOM.ordinal()] = 1;

		} catch (NoSuchFieldError ex) {

		}

		try {

			ordinals[ImageArchiveType.MIRORIA.ordinal()] = 2;

		} catch (NoSuchFieldError ex) {

		}

		try {

			ordinals[ImageArchiveType.FILE.ordinal()] = 3;

		} catch (NoSuchFieldError ex) {

		}

	}
}
