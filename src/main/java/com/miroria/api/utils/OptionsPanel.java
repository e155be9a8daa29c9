package com.miroria.api.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the plain files of a directory (not its subdirectories), for Crypt to process.
 */
class OptionsPanel implements FileFilter {

  public boolean accept(File file) {
    return file.isFile();
  }
}
