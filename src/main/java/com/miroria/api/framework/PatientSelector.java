package com.miroria.api.framework;

import com.miroria.api.data.RecordTree;

/** Chooses the patient that a host system opens, and fills the record tree with its data. */
public interface PatientSelector {
  /** @return false when no patient was chosen or found */
  public boolean getData(RecordTree tree);
}
