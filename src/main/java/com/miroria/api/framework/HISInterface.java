/*
 * Declares the operations a hospital information system link offers: initialising and cleaning up,
 * searching by last name, first name, birth date, site number and PAS number, stepping through
 * results, reading fields by name, and copying a patient's data into a RecordTree.
 * AbstractHostSystem returns null for its HISInterface by default.
 */
package com.miroria.api.framework;

import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.RecordTree;

/**
 * Structure for interfacing with Hospital Information Systems.
 */

public interface HISInterface {
  public boolean initHISInterface();

  public boolean isHISInitialised();
  
  public boolean cleanupHISInterface();

  public PatientListButton getButton();

  public boolean canSearch(String lastName,
                           String firstName,
                           java.sql.Date birthDate,
                           String siteNumber,
                           String pasNumber);

  public boolean isHospNoKey();

  public void clear();

  /**
   * A failed search is signalled by the checked HISInterfaceException, so callers must catch or
   * declare it.
   */
  public int search(String lastName,
                    String firstName,
                    java.sql.Date birthDate,
                    String siteNumber,
                    String pasNumber) throws HISInterfaceException;

  public boolean next();

  public int lookupPatient();

  public Object getObject(String fieldName);

  public boolean hasData();
  /**
   * Takes the target RecordTree and patient ID, plus a silent flag.
   */
  public boolean getData(RecordTree recordTree, int patientID, boolean silent);

  public boolean configure();

  public String toString();

}
