package com.miroria.api.framework.report;

/** What a created report holds beside its text. */
public class CreationParameters {
  public boolean printImages = false;

  public boolean printCharts = false;
}
