// Stand-in for the commercial DICOM toolkit com.archimed.dicom.image: DicomImageInfo, facts about an image's coding (its transfer syntax).
package com.archimed.dicom.image;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.UID;

/** Facts about the coding of an image. */
public class DicomImageInfo {

    private final DicomImage image;

    public DicomImageInfo(DicomImage image) {
        this.image = image;
    }

    /**
     * The constant of the image's transfer syntax, from its file meta information; implicit VR
     * little endian when it has none.
     */
    public int getTransferSyntax() throws DicomException {
        DicomObject fmi = image.getFileMetaInformation();
        String uid = fmi == null ? null : fmi.getS(DDict.dTransferSyntaxUID);
        if (uid == null) {
            return TransferSyntax.ImplicitVRLittleEndian;
        }
        return UID.getUIDEntry(uid).getConstant();
    }
}
