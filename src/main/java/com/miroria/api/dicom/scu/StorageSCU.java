/*
 * Sends one DICOM object to the image archive as a C-STORE request over an association opened
 * through QuerySCU, and reports success as a boolean. The SOP class UID read from the object is
 * passed to connect, to the request and to exchange. Once an association is opened, it is released
 * on every path.
 */
package com.miroria.api.dicom.scu;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.UID;
import com.archimed.dicom.network.Command;
import com.miroria.api.dicom.DAssociation;

/**
 * Stores images in the image archive (C-STORE).
 */
public class StorageSCU {

    private StorageSCU() {
    }

    /** Sends one image to the archive; true if the archive stored it. */
    public static boolean sendDCM(DicomObject dicomObject) {
        DAssociation association = null;
        try {
            String sopClassUid = dicomObject.getS(DDict.dSOPClassUID);
            // Turns the UID string into the library's numeric constant, which connect and exchange
            // take.
            int sopClass = UID.getUIDEntry(sopClassUid).getConstant();
            association = QuerySCU.connect(QuerySCU.callingAET, sopClass);
            if (association == null)
                return false;
            Command command = Command.createCStoreReq(association.nextMessageId(), sopClassUid,
                    dicomObject.getS(DDict.dSOPInstanceUID), Command.PRIORITY_MEDIUM);
            // Any non-null answer from exchange counts as stored; this method does not read the
            // response status.
            return QuerySCU.exchange(association, sopClass, command, dicomObject) != null;
        } catch (Exception e) {
            com.miroria.api.utils.ErrorReport.process(e);
            return false;
        } finally {
            if (association != null)
                QuerySCU.release(association);
        }
    }
}
