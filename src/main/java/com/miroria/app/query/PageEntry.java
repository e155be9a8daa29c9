/*
 * Holds one entry of the image results dialog: its text, its image, and whether the entry is
 * selected.
 */
package com.miroria.app.query;

import java.awt.image.BufferedImage;

class PageEntry {
  String text;
  BufferedImage image;
  boolean selected;
  final ImageResultsDialog dialog;

  PageEntry(ImageResultsDialog imageresultsdialog) {
    dialog = imageresultsdialog;
  }
}
