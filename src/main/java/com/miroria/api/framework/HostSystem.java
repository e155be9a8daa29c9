/*
 * Declares what the application calls on a host system. Its methods cover the interface's life
 * cycle, patient lookup through an HISInterface, a patient frame or a PatientSelector, reading and
 * writing protocol data held in a RecordTree, exam validation, optional error recording, and
 * callbacks for printed reports, named actions, new exams, worklists and a summary action.
 * AbstractHostSystem in this package implements every method with a fixed default, so a class
 * extending it overrides only what it changes.
 */
package com.miroria.api.framework;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.utils.PropertiesEx;

import java.util.ArrayList;
import java.util.Collection;

/**
 * HostSystem specifies the methods by which the application interfaces
 * with a host system, such as a hospital information system.
 */

public interface HostSystem {

  public boolean initHostSystemInterface();

  public boolean canConfigure();

  public boolean configure(PropertiesEx properties);

  public void useConfigurations(PropertiesEx properties);

  public boolean cleanupHostSystemInterface();

  public String getHostSystemName();
  /**
   * Redeclaring toString adds no obligation, since every object already inherits one.
   */
  public String toString();

  public boolean isConnected();

  public boolean hasPatientFinder();

  public HISInterface getHISInterface();

  public int findPatient();

  /**
   * Declared to throw any Exception, so every caller must handle checked exceptions from it.
   */
  public DFrame patientFrame(javax.swing.JDesktopPane desktopPane,
                             RecordTree recordTree, int patientID) throws
      Exception;
  // Methods for persisting protocol data...

  public boolean readData(RecordTree recordTree);
  public String getUserName();

  public boolean onWriteData(RecordTree recordTree);

  public void closePatient(RecordTree recordTree);

  public void validationDialog(BasicDialog basicDialog,
                               RecordTree recordTree);

  public boolean validateExam(RecordTree recordTree);

  public boolean canValidateExam(RecordTree recordTree);

  public boolean unvalidateExam(RecordTree recordTree);

  public void onValidateModified(RecordTree recordTree);

  public boolean canAddExam(RecordTree recordTree);

  public PatientSelector getPatientSelector();

// Optional Error Recording...

  public boolean canRecordErrors();

  /**
   * AbstractHostSystem answers false both here and for canRecordErrors.
   */
  public boolean recordError(String string, Throwable throwable);

  public void reportPrinted(Collection<Long> reportTypes);

  /**
   * The fully qualified RecordTree here is the same type as the imported one.
   */
  public boolean action(String action, ArrayList<String> parameters, com.miroria.api.data.RecordTree recordTree);

  public void onNewExam(RecordTree recordTree);

  public void onWorklist(RecordTree recordTree);
  
  public String summaryAction();

  public void onSummaryAction(RecordTree recordTree);
}
