/*
 * Lookups that map a hospital number or an NHS number to a patient's internal id.
 */
package com.miroria.app.plist;

public interface PatientListSource {
    int getPatientMiroriaIdByHospitalId(final String hospitalId);
    
    int getPatientMiroriaIdByNHS(final String nhsNumber);
}
