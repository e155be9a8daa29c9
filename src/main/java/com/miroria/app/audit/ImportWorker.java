/*
 * Imports a file in the background. It first counts the file's lines to size a progress bar, then
 * shows a splash window centred on the application frame, or on the screen when there is no frame.
 * Next it replaces the owning frame's data with a new DataArray loaded from the file, rebuilds the
 * audit, selects the first tab and disposes of the splash. Loading errors go to ErrorReport with
 * the frame title. A failure while counting only prints a stack trace and leaves the bar's maximum
 * at 0.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

class ImportWorker extends SwingWorker<Object,Object>
{
  final ButtonListener printer;
  final String importFile;
  private static final String [] s = new String[ 4 ] ;
  ImportWorker (ButtonListener printer_, String importFile_)
  {
    printer = printer_;
    importFile = importFile_;
  }

  public Object doInBackground()
  {
    // The line count comes from a separate pass before loading and becomes the progress bar's
    // maximum.
    int importLength = 0;
    try
    {
      BufferedReader br = new BufferedReader (new FileReader (importFile));
      while (br.readLine() != null)
      {
        ++importLength;
      }
      br.close();
    }
    catch (IOException ie)
    {
      ie.printStackTrace();
    }
    JWindow splash = new JWindow (AGlobal.getFrame());
    Frame frame = AGlobal.getFrame();
    Rectangle parentBounds;
    if (frame == null)
      parentBounds =
                      new Rectangle
                      (
                        new Point (0,0),
                        splash.getToolkit().getScreenSize()
                      );
    else
    {
      frame = AGlobal.getFrame();
      parentBounds = frame.getBounds();
    }
    splash.getRootPane().setBorder (BorderFactory.createBevelBorder(BevelBorder.RAISED));
    JLabel splashLabel = new JLabel
    (
        AuditFrame.getResource()
        .getString (s [ 0 ])
      , SwingConstants.CENTER
    );
    splashLabel.setBorder (BorderFactory.createEmptyBorder (8, 8, 8, 8));
    splash.getContentPane().add (splashLabel, s [ 3 ]);
    // Class.getResource resolves the name relative to this class's package unless the name begins
    // with a slash.
    URL iconURL = getClass().getResource (s[2]);
    splashLabel.setIcon (new ImageIcon (iconURL));
    JProgressBar progressBar = new JProgressBar (0, importLength);
    splash.getContentPane().add (progressBar, s [ 1 ]);

    splash.pack();
    // This centres the packed window within parentBounds. For example, x=100, width=800 and a
    // 200-wide splash give left = 100 + (800 - 200) / 2 = 400.
    int left = parentBounds.x + (parentBounds.width - splash.getWidth()) / 2;
    int top = parentBounds.y + (parentBounds.height - splash.getHeight()) / 2;
    splash.setLocation (left, top);
    splash.setVisible (true);
    splash.toFront();
    try
    {
      // The frame's data is replaced before loading, so the previous import's data is discarded
      // even if loadFile then throws.
      printer.frame.data = new DataArray();
      printer.frame.data.loadFile (importFile, progressBar);
      printer.frame.buildAudit();
    }
    catch (Throwable t)
    {
      // Catching Throwable stops any failure, Errors included, from leaving the method, so the bar
      // update, tab selection and splash disposal below still run.
      ErrorReport.process
      (
        t,
        printer.frame.getTitle()
      );
    }
    // The value is past the bar's maximum, and JProgressBar's default model clamps it to the
    // range, so the bar shows full. With importLength 0 the value is -1, which clamps to 0.
    progressBar.setValue (importLength * 2 - 1);
    printer.frame.tabs.setSelectedIndex (0);
    splash.dispose();
    return null;
  }
  static
  {
    s[0] = decode ("");
    s[1] = decode ("");
    s[2] = decode ("");
    s[3] = decode ("");
  }

  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode (String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; ++i)
    {
      int key;
      switch (i % 5)
      {
        case 0:  key = 57; break;
        case 1:  key = 48; break;
        case 2:  key = 122; break;
        case 3:  key = 46; break;
        default: key = 116; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String (chars).intern();
  }
}
