package com.miroria.api.dicom;

/**
 * How the colour samples of a DICOM image lie in its pixel data: interleaved per pixel, or in separate planes.
 */
enum ImageType {
    PIXEL, PLANE
}
