package com.miroria.api.framework;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.utils.PropertiesEx;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements every HostSystem method with a fixed default, so a subclass needs to override only
 * the methods whose behaviour it changes. By default the host reports itself connected, lets
 * initialisation, cleanup, data writes, exam validation and adding exams go ahead, and answers no
 * for configuring, patient finding, reading data and error recording. Methods that return objects
 * return null, so callers must handle a missing interface, frame, selector, user name or summary
 * action. The static enabled flag is read by other classes in this package to switch their
 * behaviour.
 */
public abstract class AbstractHostSystem implements HostSystem {

  public boolean initHostSystemInterface() {
    return true;
  }

  public boolean canConfigure() {
    return false;
  }

  public String getHostSystemName() {
    return "";
  }

  public boolean configure(PropertiesEx properties) {
    return false;
  }

  public void useConfigurations(PropertiesEx properties) {
  }

  public boolean isConnected() {
    return true;
  }

  public boolean hasPatientFinder() {
    return false;
  }

  public int findPatient() {
    return 0;
  }

  /**
   * Returns null, matching hasPatientFinder returning false here.
   */
  public HISInterface getHISInterface() {
    return null;
  }

  public boolean cleanupHostSystemInterface() {
    return true;
  }

  /**
   * Returns null, so callers get no frame unless a subclass builds one.
   */
  public DFrame patientFrame(javax.swing.JDesktopPane desktopPane, RecordTree recordTree, int patientID) throws Exception {
    return null;
  }

  // Methods for persisting protocol data...

  public boolean readData(RecordTree recordTree) {
    return false;
  }

  public String getUserName() {
    return null;
  }

  public boolean onWriteData(RecordTree recordTree) {
    return true;
  }

  public PatientSelector getPatientSelector() {
    return null;
  }

  public void closePatient(RecordTree recordTree) {
  }

  public void validationDialog(BasicDialog basicDialog, RecordTree recordTree) {
  }

  public boolean validateExam(RecordTree recordTree) {
    return true;
  }

  /**
   * Reports that no exam can be validated, even though validateExam itself returns true here.
   */
  public boolean canValidateExam(RecordTree recordTree) {
    return false;
  }


  public boolean unvalidateExam(RecordTree recordTree) {
    return true;
  }

  public void onValidateModified(RecordTree recordTree) {
  }

  public boolean canAddExam(RecordTree recordTree) {
    return true;
  }

  public boolean canRecordErrors() {
    return false;
  }

  public boolean recordError(String errorMessage,
                             Throwable throwable) {
    return false;
  }

  public void reportPrinted(Collection<Long> reportTypes) {
  }

  /**
   * Callback to handle an action.
   * @param action - the action as a string
   * @param parameters - optional parameters to the action
   * @param recordTree - the patient record tree
   * @return true if action was handled, else false.
   */
  public boolean action(String action,
                        ArrayList<String> parameters,
                        RecordTree recordTree) {
    // Returning false means no action is ever handled unless a subclass overrides this method.
    return false;
  }

  public void onNewExam(RecordTree recordTree) {
  }

  public void onWorklist(RecordTree recordTree) {
  }

  public String summaryAction() {
    return null;
  }

  public void onSummaryAction(RecordTree recordTree) {
  }

/**
 * Public and mutable, and read by the state server, the string wrapper, DBConnection and Formatter
 * to choose which branch they take.
 */
public static boolean enabled;
}
