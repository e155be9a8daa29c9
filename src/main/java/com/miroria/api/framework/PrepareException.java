package com.miroria.api.framework;

/** A host system could not prepare itself. */
public class PrepareException extends Exception {
  private static final long serialVersionUID = 1L;

  public PrepareException(String message) {
    super(message);
  }

  public PrepareException(String message, Throwable cause) {
    super(message, cause);
  }
}
