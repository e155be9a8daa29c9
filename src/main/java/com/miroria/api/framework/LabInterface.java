package com.miroria.api.framework;

import com.miroria.api.data.RecordTree;

/** A link to a laboratory system: sends the orders of an exam and fetches its results. */
public interface LabInterface {
  public boolean canSendOrder(RecordTree tree);

  public boolean canRequestResults(RecordTree tree);

  /** Whether results are waiting for the exam, without fetching them. */
  public boolean peekResults(RecordTree tree);

  public boolean sendOrder(RecordTree tree);

  public boolean requestResults(RecordTree tree);
}
