package com.miroria.api.setup;

import java.io.File;

/**
 * A temporary directory of its own under a base directory, named after its owner.
 */
public class TempDirectoryHlpr {

  protected final File directory;

  public TempDirectoryHlpr(File baseDir, String owner) {
    String name = owner == null || owner.length() == 0 ? "tmp" : owner.replaceAll("[^A-Za-z0-9._-]", "_");
    directory = new File(baseDir, name);
    directory.mkdirs();
  }
}
