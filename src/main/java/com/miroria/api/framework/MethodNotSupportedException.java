package com.miroria.api.framework;

/** The object does not support the method that was called. */
public class MethodNotSupportedException extends Exception {
  private static final long serialVersionUID = 1L;

  public MethodNotSupportedException() {
    super();
  }
}
