package com.miroria.api.utils;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A console log handler that writes to standard output (the JDK's ConsoleHandler writes to
 * standard error), flushing each record.
 */
class StandardOutConsoleHandler extends StreamHandler {

  StandardOutConsoleHandler() {
    setOutputStream(System.out);
  }

  public synchronized void publish(LogRecord record) {
    super.publish(record);
    flush();
  }

  public synchronized void close() {
    flush();
  }
}
