/*
 * Asks for a target file in a save dialog and exports the viewer's current display to it, in a
 * format taken from the file name. The chooser's label accessory is given a note only when the
 * display is not a VolumeRenderDisplay.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;

class ExportImageListener implements ActionListener {
   ExportImageListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      AFileChooser chooser = new AFileChooser();
      JLabel label = new JLabel();
      chooser.setAccessory(label);
      if (!(this.viewer.display instanceof VolumeRenderDisplay)) {
         label.setText(exportStrings[3]);
      } else {
         label.setText("");
      }

      // The filter description comes from a resource lookup keyed by entry 6, and the filter
      // accepts the extensions in entries 5 and 4.
      ExtensionFileFilter filter = new ExtensionFileFilter(exportStrings[2], this.viewer.resources.getString(exportStrings[6]));
      filter.addExtension(exportStrings[5]);
      filter.addExtension(exportStrings[4]);
      chooser.setFileFilter(filter);
      chooser.showSaveDialog(this.viewer);
      File file = chooser.getSelectedFile();
      // With no file selected, nothing is exported.
      if (file == null) {
         return;
      }

      String path = file.getPath();
      // 46 is the '.' character code. For "scan.png" the format becomes "png". A path with no dot
      // keeps the default format in entry 1 and gets the suffix in entry 0 appended.
      int dotIndex = path.lastIndexOf(46);
      String format = exportStrings[1];
      // Without an extension the default one is appended to the file name
      if (dotIndex < 0) {
         file = new File(path + exportStrings[0]);
      } else {
         format = path.substring(dotIndex + 1);
      }

      // Any export failure is passed to ErrorReport under the viewer's title instead of
      // propagating.
      try {
         this.viewer.display.export(file, format);
      } catch (Exception e) {
         ErrorReport.process(e, this.viewer.getTitle());
      }

   }

   final Viewer viewer;
   /**
    * Entries by index: 0 default suffix, 1 default format, 2 filter description, 3 accessory note,
    * 4 and 5 accepted extensions, 6 resource key.
    */
   private static final String[] exportStrings = new String[]{"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()};
}
