package com.miroria.api.framework.report;

/** The report asked for cannot be created. */
public class ReportUnavailableException extends Exception {
  private static final long serialVersionUID = 1L;

  public ReportUnavailableException(String message) {
    super(message);
  }
}
