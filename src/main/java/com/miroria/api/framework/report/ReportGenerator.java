package com.miroria.api.framework.report;

import java.io.OutputStream;

/** Writes a created report as HTML, PDF or plain text. */
public interface ReportGenerator {
  public void generateHTML(OutputStream out) throws Exception;

  public void generatePDF(OutputStream out) throws Exception;

  public void generateText(OutputStream out) throws Exception;
}
