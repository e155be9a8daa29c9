/*
 * Filters a directory listing by file name, for use with File.list or File.listFiles, accepting a
 * name whose lower-cased form ends with a fixed suffix; the directory argument plays no part.
 */
package com.miroria.api.mdata.toshiba.aplio;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
  final AplioMeasurement measurement;
  private static final String extension;

  static {
    // The literal is stored XOR-encoded with a five-character key
    char[] ac = "".toCharArray();

    for (int i = 0; i < ac.length; i++) {
      char c1;

      switch (i % 5) {
        case 0:
          c1 = 'S';
          break;
        case 1:
          c1 = 'V';
          break;
        case 2:
          c1 = '\005';
          break;
        case 3:
          c1 = 'Y';
          break;
        default:
          c1 = '3';
          break;
      }

      ac[i] = (char) (ac[i] ^ c1);
    }

    extension = (new String(ac)).intern();
  }

  ExtensionFilter(AplioMeasurement aplioMeasurement) {
    measurement = aplioMeasurement;
  }

  @Override
  public boolean accept(File file, String s) {
    // Only the file name is lower-cased, so the match ignores case only when the stored suffix is
    // itself lower case.
    return s.toLowerCase().endsWith(extension);
  }
}
