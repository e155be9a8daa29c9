package com.miroria.api.utils;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Lets through the log records that carry an exception, whatever their level, so that every
 * stack trace reaches the console.
 */
class ConsoleFilter implements Filter {

  public boolean isLoggable(LogRecord record) {
    return record.getThrown() != null;
  }
}
