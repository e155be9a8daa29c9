package com.miroria.api.framework;

/** A host system that must prepare itself (read its setup) before the program uses it. */
public interface Preparable {
  public void prepare() throws PrepareException;
}
