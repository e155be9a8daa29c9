package com.miroria.api.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.Collections;

/**
 * Gives the program's windows its icon (the image shipped with the main frame).
 */
public class MiroriaIcons {

  private static final String ICON = "/com/miroria/app/mainframe/images/obstetric.png";

  private MiroriaIcons() {
  }

  public static void setIconImages(Window window) {
    URL url = MiroriaIcons.class.getResource(ICON);
    if (url == null) return;
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    window.setIconImages(Collections.singletonList(image));
  }
}
