package com.miroria.api.utils;

import com.miroria.api.setup.AProperties;

/**
 * Where the program keeps the images of examinations: a DICOM archive, its own database, or
 * files. The setting {@code image.archive} names the one in use (default: its own database).
 */
public enum ImageArchiveType {
  DICOM, MIRORIA, FILE;

  public static ImageArchiveType getCurrentType() {
    String v = AProperties.get("image.archive", MIRORIA.name());
    try {
      return valueOf(v.trim().toUpperCase());
    } catch (IllegalArgumentException e) {
      return MIRORIA;
    }
  }
}
