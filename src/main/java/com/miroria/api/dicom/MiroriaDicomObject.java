/*
 * Gives access to the underlying DicomObject; implementations may throw any exception.
 */
package com.miroria.api.dicom;

import com.archimed.dicom.DicomObject;

public interface MiroriaDicomObject
{
    DicomObject getDicomObject() throws Exception;
}
