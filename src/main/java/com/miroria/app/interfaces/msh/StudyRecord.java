/*
 * Holds one study's patient, physician, modality, counts, status and dates, tied to the RiskResult
 * dialog passed at construction.
 */
package com.miroria.app.interfaces.msh;

import java.util.Date;

class StudyRecord {
    String patientId, patientName, referringPhysician, modality, accessionNumber, description;
    int numSeries, numImages, status;
    Date studyDate, reportDate, lastModified;
    final RiskResult dialog;

    StudyRecord(RiskResult dialog1) {
        dialog = dialog1;
    }
}
