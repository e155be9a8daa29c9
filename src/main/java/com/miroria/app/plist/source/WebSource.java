/*
 * Stub patient list source whose lookups by hospital id or NHS number always return 0.
 */
package com.miroria.app.plist.source;

import com.miroria.app.plist.PatientListSource;

public class WebSource implements PatientListSource {
   public int getPatientMiroriaIdByHospitalId(String hospitalId) { return 0; }
   public int getPatientMiroriaIdByNHS(String nhsNumber) { return 0; }
}
