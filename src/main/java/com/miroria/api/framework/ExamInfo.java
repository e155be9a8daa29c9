/*
 * Read-only view of an exam's index, date and validation state. The fields are protected, so
 * subclasses fill them. Until they do, the index is 0, the date is null and the state is
 * NOT_VALIDATED.
 */
package com.miroria.api.framework;

import com.miroria.api.utils.SDate;

/**
 * ExamInfo - some basic parameters of an exam.
 */

public class ExamInfo {
  protected int examIndex;
  protected SDate examDate = null;
  protected ValidationState validationState = ValidationState.NOT_VALIDATED;

  public int getExamIndex() {
    return examIndex;
  }

  public SDate getExamDate() {
    return examDate;
  }

  public ValidationState getValidationState() {
    return validationState;
  }

}
