/*
 * Operations that a patient-list window offers to helpers; HospitalNumber writes derived birth
 * dates through getDOBDateField and passes the frame to its verifiers.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.DateField;
import com.miroria.api.utils.AResource;

import java.sql.Date;

public interface PatientListFrame {
    void setFocusCanChange(final boolean canChange);
    
    AResource getResources();
    
    Date getUnderlyingDOBDate();
    
    DateField getDOBDateField();
    
    String getTitle();
}
