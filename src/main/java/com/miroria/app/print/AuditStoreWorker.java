/*
 * Records a print event in the audit trail on a background thread. Record ids are captured from
 * the printer's record tree when the worker is created. The report may be written to the trail's
 * output stream, and the id range is then stored with type 'P' and a destination text. The
 * destination is the mail subject if it is non-empty, else the report name if that is non-empty,
 * else empty. When Printer.skipChecks is set, nothing is written or stored.
 */
package com.miroria.app.print;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AuditTrail;

import java.io.OutputStream;

import javax.swing.SwingWorker;

class AuditStoreWorker extends SwingWorker<Void, Object> {

    int startRecordId, endRecordId;
    final ReportPrinter reportPrinter;

    /**
     * Initialize the instance.
     */
    AuditStoreWorker(ReportPrinter lReportPrinter) {
        super();
        reportPrinter = lReportPrinter;

        // Both ids are read here, on the creating thread, so the stored range reflects the record
        // tree at construction, not when the background task runs.
        startRecordId = reportPrinter.recordTree.getCurrentRecordId(strings[0]);
        endRecordId = reportPrinter.recordTree.getCurrentRecordId(strings[1]);
    }

    @Override
    protected Void doInBackground() throws Exception {
        boolean lStatus = Printer.skipChecks;

        AuditTrail strack = new AuditTrail();

        String lStream = strings[2];

        if (!lStatus) {
            // The report is copied into the trail unless this property is explicitly false; an
            // unset property counts as true.
            if (AProperties.getBool(lStream, true)) {
                OutputStream lOut = strack.getOutputStream();
                reportPrinter.report.write(lOut);
            }

            lStream = "";
        }

        String lDestination = lStream;
        String lCandidate = reportPrinter.mailSubject;

        if (!lStatus) {
            if (lCandidate != null) {
                lCandidate = "";
                if (!lStatus) {
                    // Example: a subject of "Q3 totals" becomes the destination and the method
                    // ends here; an empty subject falls through to the report name.
                    if (!lCandidate.equals(reportPrinter.mailSubject)) {
                        lDestination = reportPrinter.mailSubject;
                        if (!lStatus) {
                            /*
                             * Store everything about this operation in the
                             * history.
                             */
                            strack.store(startRecordId, endRecordId, 'P', lDestination);
                            return null;
                        }
                    }
                    lCandidate = reportPrinter.reportName;
                }
            } else {
                lCandidate = reportPrinter.reportName;
            }
        }

        if (!lStatus) {
            // Reached with a null report name after a null or empty subject; the record is stored
            // with an empty destination.
            if (lCandidate == null) {
                strack.store(startRecordId, endRecordId, 'P', lDestination);
                return null;
            }

            lCandidate = "";
        }

        boolean lEmpty = lCandidate.equals(reportPrinter.reportName);
        if (lStatus) {
            return null;
        }
        // Example: an empty subject and report name "Sales" give destination "Sales"; when both
        // are empty the destination stays empty.
        if (!lEmpty) {
            lDestination = reportPrinter.reportName;
        }

        strack.store(startRecordId, endRecordId, 'P', lDestination);
        return null;
    }

    /**
     * Encrypted strings.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode("") };

    /**
     * Decode a string encrypted with this class's key.
     */
    private static String decode(String lText) {
        char[] lChars = lText.toCharArray();
        for (int i = 0; i < lChars.length; i++) {
            int lKey;
            // Each character is XORed with one of five keys chosen by its index modulo 5, so
            // applying the method twice restores the input.
            switch (i % 5) {
            case 0:
                lKey = 19;
                break;
            case 1:
                lKey = 113;
                break;
            case 2:
                lKey = 76;
                break;
            case 3:
                lKey = 109;
                break;
            default:
                lKey = 6;
                break;
            }
            lChars[i] = (char) (lChars[i] ^ lKey);
        }
        return new String(lChars).intern();
    }
}
