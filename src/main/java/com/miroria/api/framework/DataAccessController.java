package com.miroria.api.framework;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventListenerManager;
import com.miroria.api.framework.events.MiroriaEventListenerManagerException;
import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.patient.MiroriaPatientEvent;
import com.miroria.api.framework.events.patient.MiroriaPatientEventNotifier;
import com.miroria.api.framework.report.ReportProvider;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.db.TableSchema;

/**
 * The program's access to exam data beyond the record tree: the validation of exams (who
 * validated an exam, whether it changed since, the archive made at validation), the policy that
 * says whether exams need validation, the patient events, and the report provider of the
 * application. Validations are kept in the table EXAM_VALIDATION (created on first use), by
 * patient and exam record; values go into the SQL as parameters. The policy is the setting
 * ValidationActivationPolicy.
 */
public class DataAccessController implements MiroriaPatientEventNotifier, MiroriaEventListener {

  private static final String POLICY_SETTING = "ValidationActivationPolicy";

  /** the record tree keys of the patient and exam records and of the exam date */
  private static final String PATIENT = "patient";
  private static final String EXAM = "exam";
  private static final String EXAM_DATE = "exam.date";

  private static final String TABLE = "EXAM_VALIDATION";

  private static final TableSchema SCHEMA = new TableSchema("CREATE TABLE " + TABLE
      + " (PATIENT_ID INTEGER NOT NULL, EXAM_INDEX INTEGER NOT NULL, "
      + "VALIDATED_BY VARCHAR(100), VALIDATED_AT TIMESTAMP, MODIFIED SMALLINT, MODIFIED_BY VARCHAR(100), "
      + "ARCHIVE_ID VARCHAR(100))");

  private static DataAccessController instance;

  private ValidationActivationController applicationController;

  private ReportProvider reportProvider;

  private final MiroriaEventListenerManager listeners = new MiroriaEventListenerManager(
      (eventType, listener) -> eventType instanceof MiroriaPatientEvent.MiroriaPatientEventType);

  private DataAccessController() {
  }

  public static synchronized DataAccessController getDataController() {
    if (instance == null) instance = new DataAccessController();
    return instance;
  }

  /**
   * The main window's system events (startup, init, logon, logout, exit): the database may be
   * another one afterwards, so its validation table is checked again on next use.
   */
  public void eventDispatched(MiroriaEventObject ev) {
    SCHEMA.recheck();
  }

  /** The application's decision whether an exam needs validation. */
  public void setApplicationValidationController(ValidationActivationController controller) {
    applicationController = controller;
  }

  /** The application's report provider, for the reports that the framework creates. */
  public void _setupMiroriaApplicationExtras(ReportProvider provider) {
    reportProvider = provider;
  }

  public ValidationActivationPolicy getValidationActivationPolicy() {
    String v = AProperties.get(POLICY_SETTING, ValidationActivationPolicy.VALIDATION_DISABLED.name());
    try {
      return ValidationActivationPolicy.valueOf(v);
    } catch (IllegalArgumentException e) {
      return ValidationActivationPolicy.VALIDATION_DISABLED;
    }
  }

  public void setValidationActivationPolicy(ValidationActivationPolicy policy) {
    AProperties.set(POLICY_SETTING, policy.name());
  }

  /** Whether the exam needs validation: as the application decides, else as the policy says. */
  public boolean validationEnabledForExam(RecordTree tree, int exam) {
    if (applicationController != null) return applicationController.validationEnabledForExam(tree, exam);
    return getValidationActivationPolicy() == ValidationActivationPolicy.VALIDATION_ENABLED;
  }

  // ------------------------------------------------------------------ validations

  private static Connection connection() throws SQLException {
    return SCHEMA.connection();
  }

  private static int patient(RecordTree tree) {
    return tree.getCurrentRecordId(PATIENT);
  }

  /** The validation row of the exam: validated by, modified flag, archive id, modified by; null when none. */
  private static Object[] row(RecordTree tree, int exam) {
    try (PreparedStatement ps = connection().prepareStatement("SELECT VALIDATED_BY, MODIFIED, ARCHIVE_ID, MODIFIED_BY FROM " + TABLE
        + " WHERE PATIENT_ID = ? AND EXAM_INDEX = ?")) {
      ps.setInt(1, patient(tree));
      ps.setInt(2, exam);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? new Object[] { rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4) } : null;
      }
    } catch (SQLException e) {
      ErrorReport.process(e);
      return null;
    }
  }

  public ValidationState getValidateState(RecordTree tree, int exam) {
    Object[] r = row(tree, exam);
    if (r == null || r[0] == null) return ValidationState.NOT_VALIDATED;
    return ((Integer) r[1]) != 0 ? ValidationState.VALIDATE_MODIFIED : ValidationState.VALIDATED;
  }

  /** Who validated the exam, or null. */
  public String examValidatedBy(RecordTree tree, int exam) {
    Object[] r = row(tree, exam);
    return r == null ? null : (String) r[0];
  }

  /** Who changed the exam after it was validated, or null. */
  public String examLastModifiedBy(RecordTree tree, int exam) {
    Object[] r = row(tree, exam);
    return r == null ? null : (String) r[3];
  }

  /** The archive kept of the exam when it was validated, or null. */
  public String getValidationArchiveId(RecordTree tree, int exam) {
    Object[] r = row(tree, exam);
    return r == null ? null : (String) r[2];
  }

  public boolean existsArchiveForValidation(RecordTree tree, int exam) {
    String id = getValidationArchiveId(tree, exam);
    return id != null && id.length() > 0;
  }

  private static void write(RecordTree tree, int exam, String user, String archiveId) {
    try {
      Connection con = connection();
      try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + TABLE + " WHERE PATIENT_ID = ? AND EXAM_INDEX = ?")) {
        ps.setInt(1, patient(tree));
        ps.setInt(2, exam);
        ps.executeUpdate();
      }
      if (user != null) {
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + TABLE
            + " (PATIENT_ID, EXAM_INDEX, VALIDATED_BY, VALIDATED_AT, MODIFIED, ARCHIVE_ID) VALUES (?, ?, ?, ?, 0, ?)")) {
          ps.setInt(1, patient(tree));
          ps.setInt(2, exam);
          ps.setString(3, user);
          ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
          ps.setString(5, archiveId);
          ps.executeUpdate();
        }
      }
      if (!con.getAutoCommit()) con.commit();
    } catch (SQLException e) {
      ErrorReport.process(e);
    }
  }

  /** Records that the user validated the exam. */
  public void validateExam(RecordTree tree, String user, int exam) {
    write(tree, exam, user, null);
  }

  public void invalidateExam(RecordTree tree, int exam) {
    write(tree, exam, null, null);
  }

  /** The exams of the record tree, with their dates and validation states. */
  public ArrayList<ExamInfo> getExamInfoList(RecordTree tree) {
    ArrayList<ExamInfo> list = new ArrayList<ExamInfo>();
    int n = tree.getRecordCount(EXAM);
    for (int i = 0; i < n; i++) {
      ExamInfo info = new ExamInfo();
      info.examIndex = i;
      Variable date = tree.get(EXAM_DATE, i);
      Date d = date == null ? null : date.toDate();
      info.examDate = d == null ? null : new SDate(d.getTime());
      info.validationState = getValidateState(tree, i);
      list.add(info);
    }
    return list;
  }

  // ------------------------------------------------------------------ patient events

  public void addEventListener(MiroriaEventListener l, MiroriaPatientEvent.MiroriaPatientEventType et) {
    try {
      listeners.registerListener(et, l);
    } catch (MiroriaEventListenerManagerException e) {
      ErrorReport.process(e);
    }
  }

  public boolean removeEventListener(MiroriaEventListener l, MiroriaPatientEvent.MiroriaPatientEventType et) {
    return listeners.unregisterListener(et, l);
  }

  public void removeEventListener(MiroriaEventListener l) {
    listeners.unregisterListener(l);
  }
}
