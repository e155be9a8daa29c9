/*
 * Stands up a fake archive on a free local port and checks which calling AE title the echo and
 * store clients send. A background thread accepts two associations, records each request's calling
 * title and answers with a Reject, so both client calls are expected to return false. The title is
 * set once through a new QuerySCU, and the test expects both VerifySCU and StorageSCU to send it.
 * The answering thread writes to a Vector, which is synchronized, and is joined before the list is
 * read.
 */
package com.miroria.api.dicom.scu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.network.AssociationIO;
import com.archimed.dicom.network.Reject;
import com.archimed.dicom.network.Request;
import com.miroria.api.setup.AProperties;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ArchiveTitleTest {

    /** Echo and store call the archive under the title the broker gives the query, as find and move do. */
    @Test
    public void echoAndStoreCallUnderTheTitleTheBrokerSets() throws Exception {
        List<String> callers = new Vector<String>();
        // Port 0 lets the system pick a free port, which is then given to the clients through
        // dicom.port.
        try (ServerSocket archive = new ServerSocket(0)) {
            Thread answering = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        try (Socket s = archive.accept()) {
                            AssociationIO io = new AssociationIO(s.getInputStream(), s.getOutputStream());
                            // AE titles travel padded with spaces, so each one is trimmed before
                            // it is compared.
                            callers.add(((Request) io.read()).getCallingTitle().trim());
                            io.write(new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER,
                                    Reject.CALLING_AE_TITLE_NOT_RECOGNIZED));
                        }
                    }
                } catch (Exception e) {
                    // the test reads what came
                }
            });
            answering.start();
            AProperties.setBatchMode(true);
            AProperties.set("dicom.host", "localhost");
            AProperties.set("dicom.port", archive.getLocalPort());
            // Nothing else sets the title, so "BROKER" can only reach the echo and store calls
            // through this call.
            new QuerySCU().setCallingAET("BROKER");

            assertFalse(VerifySCU.verify());
            // The image carries only its class and instance UIDs; the archive rejects the
            // association right after reading the request.
            DicomObject image = new DicomObject();
            image.set(DDict.dSOPClassUID, "1.2.840.10008.5.1.4.1.1.2");
            image.set(DDict.dSOPInstanceUID, "1.2.3.4");
            assertFalse(StorageSCU.sendDCM(image));
            // The bounded join keeps a missing second connection from hanging the test; callers
            // then holds what arrived.
            answering.join(5000);
        }
        assertEquals(Arrays.asList("BROKER", "BROKER"), callers);
    }
}
