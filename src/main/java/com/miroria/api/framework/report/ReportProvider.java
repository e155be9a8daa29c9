/*
 * Hands out a ReportGenerator for a named report of a record tree; both overloads may throw
 * ReportUnavailableException instead.
 */
package com.miroria.api.framework.report;

import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;

/** Creates the named report of a patient's record. */
public interface ReportProvider {
  public ReportGenerator createReport(RecordTree tree, String name) throws ReportUnavailableException;

  public ReportGenerator createReport(DFrame dataFrame, RecordTree tree, String name, CreationParameters params)
      throws ReportUnavailableException;
}
