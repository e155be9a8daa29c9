/*
 * Image view of a DICOM object, giving its path, comment and frames by index.
 */
package com.miroria.api.dicom;

import java.awt.image.BufferedImage;

public interface MiroriaDicomImage extends MiroriaDicomObject
{
    String getPath();

    BufferedImage getFrame (int index) throws Exception;

    String getComment ();
}
