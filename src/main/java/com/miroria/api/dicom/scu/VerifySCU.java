/*
 * Checks that the image archive answers by sending a C-ECHO on a Verification association opened
 * through QuerySCU; a non-null reply from exchange means true.
 */
package com.miroria.api.dicom.scu;

import com.archimed.dicom.SOPClass;
import com.archimed.dicom.network.Command;
import com.miroria.api.dicom.DAssociation;

/**
 * Checks that the image archive answers (C-ECHO).
 */
public class VerifySCU {

    private VerifySCU() {
    }

    public static boolean verify() {
        DAssociation association = null;
        try {
            association = QuerySCU.connect(QuerySCU.callingAET, SOPClass.Verification);
            if (association == null)
                return false;
            return QuerySCU.exchange(association, SOPClass.Verification, Command.createCEchoReq(association.nextMessageId()),
                    null) != null;
        } catch (Exception e) {
            // Any exception, from connecting as well, reads as no answer and is not reported.
            return false;
        } finally {
            if (association != null)
                QuerySCU.release(association);
        }
    }
}
