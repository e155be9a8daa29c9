/*
 * Action listener bound to one directory at construction; each action asks the image browser to
 * open that directory, so separate instances serve separate directories.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class DirectoryActionListener implements ActionListener {
   final File dir;
   final ImageBrowser outer;

   DirectoryActionListener(ImageBrowser browser, File dir) {
      this.outer = browser;
      this.dir = dir;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.outer.openDirectory(this.dir);
   }
}
