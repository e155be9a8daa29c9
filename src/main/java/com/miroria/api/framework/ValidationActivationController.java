package com.miroria.api.framework;

import com.miroria.api.data.RecordTree;

/** Decides, for the application, whether an exam needs validation. */
public interface ValidationActivationController {
  public boolean validationEnabledForExam(RecordTree recordTree, int visit);
}
