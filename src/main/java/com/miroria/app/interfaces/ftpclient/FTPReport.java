/*
 * Uploads an exported record tree to an FTP server as a host-system interface.
 * initHostSystemInterface reads the server, user, password, file-name prefix and remote
 * directories from properties, and sets initialized only when the required ones are non-empty;
 * isConnected reports that flag. validateExam writes the tree into a temporary directory, lists
 * that directory through FileNameFilter, and uploads and deletes each accepted file. The static
 * checkDisabled flag, which FileNameFilter also reads and flips, skips the property checks and
 * makes validateExam return before any upload.
 */
package com.miroria.app.interfaces.ftpclient;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import com.miroria.stubs.ftp.TelnetOutputStream;
import com.miroria.stubs.ftp.FtpClient;

public final class FTPReport extends AbstractHostSystem {
  // Strings are stored XOR-encoded and decoded once when the class is loaded.
  private static final String[] strings =
      decode(
          new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""
          });

  private String server;

  private String user;

  private String password;

  private String fileNamePrefix;

  private String remoteDirs;

  private boolean initialized;

  private Log log;

  public static boolean checkDisabled;

  /**
   * Each character is XORed with a key picked by its position modulo 5, so the key pattern repeats
   * every five characters; the results are interned.
   */
  private static String[] decode(String[] encoded) {
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int key;
        switch (k % 5) {
          case 0:
            key = 118;
            break;
          case 1:
            key = 70;
            break;
          case 2:
            key = 83;
            break;
          case 3:
            key = 84;
            break;
          default:
            key = 78;
            break;
        }
        chars[k] = (char) (chars[k] ^ key);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  @Override
   public String toString() {
    return strings[11];
  }

  @Override
   public boolean initHostSystemInterface() {
    boolean checkDisabled = FTPReport.checkDisabled;
    try {
      // Each setting takes the machine-level property first, passing the general property with the
      // same key as its default.
      server = AProperties.getMachineProperty(strings[4], AProperties.get(strings[4]));
      user = AProperties.getMachineProperty(strings[6], AProperties.get(strings[6]));
      password = AProperties.getMachineProperty(strings[8], AProperties.get(strings[8]));
      fileNamePrefix = AProperties.getMachineProperty(strings[5], AProperties.get(strings[5]));
      remoteDirs = AProperties.getMachineProperty(strings[0], AProperties.get(strings[0]));

      // Each null check comes before its length check, so length() is never called on null while
      // checking is on; the first missing or empty value returns false with initialized still
      // unset.
      if (!checkDisabled && server == null) return false;

      if (!checkDisabled && server.length() == 0) return false;

      if (!checkDisabled && user == null) return false;

      if (!checkDisabled && user.length() == 0) return false;

      if (!checkDisabled && password == null) return false;

      if (!checkDisabled && password.length() == 0) return false;

      if (!checkDisabled && fileNamePrefix == null) return false;

      if (!checkDisabled && fileNamePrefix.length() == 0) return false;

      if (!checkDisabled) {
        initialized = true;

        // Logging is turned on only when the machine property, defaulting to strings[1], equals
        // strings[10].
        boolean logMe =
            AProperties.getMachineProperty(strings[2], strings[1]).equals(strings[10]);
        if (logMe)
          log =
              new Log(
                  strings[7]);
      }

      if (checkDisabled) AResource.verbose = !AResource.verbose;
      return initialized;
    } finally {
      // Runs on every exit, including the early false returns, so any call that leaves the
      // interface uninitialized writes an error report.
      if (!this.initialized)
        ErrorReport.write(
            strings[3],
            strings[9]);
    }
  }

  @Override
   public boolean isConnected() {
    return initialized;
  }

  @Override
   public boolean validateExam(RecordTree xmlTree) {

    // first ensure we are initialized ok

    boolean checkDisabled = FTPReport.checkDisabled;
    if (!checkDisabled && !isConnected()) {
      return false;
    }

    // Export the tree into a temporary directory, then upload every
    // matching file found there to the server.
    int examID = xmlTree.getCurrentRecordId(strings[16]);
    // The name is the prefix, a separator, the record id and a suffix; for id 42 this is
    // fileNamePrefix + strings[18] + "42" + strings[15].
    String zipFileName = fileNamePrefix + strings[18] + examID + strings[15];
    File tempDir = new File(strings[23]);
    boolean createTempDir = !tempDir.exists();
    if (!checkDisabled && createTempDir) tempDir.mkdir();

    // held open while uploading, then closed and removed
    FileOutputStream fileOutputStream = null;
    File tempXMLFile = new File(tempDir, strings[13]);
    try {
      int tries = 0;
      // the file may still be in use, so try a few times at 100ms intervals
      while (tries++ < 10) {
        try {
          fileOutputStream = new FileOutputStream(tempXMLFile);
        } catch (FileNotFoundException e) {
          Thread.sleep(100);
          continue;
        }
        break;
      }

      // After ten failed attempts the stream is still null, and the method returns false without
      // exporting anything.
      if (fileOutputStream == null) return false;

      // The export is closed before the directory is listed, so the file is complete when it is
      // uploaded.
      FileOutputStream exportStream = new FileOutputStream(new File(tempDir, zipFileName));
      xmlTree.export(exportStream, true, false);
      exportStream.flush();
      exportStream.close();
      try {
        // Files left by earlier calls that the filter accepts are uploaded too, and each is
        // deleted only after its upload has finished.
        File[] zipFiles = tempDir.listFiles(new FileNameFilter(this));

        int fileIndx = 0;
        while (fileIndx < zipFiles.length) {
          File file = zipFiles[fileIndx];
          // A new client is created for each file, so the connection, login and directory changes
          // are repeated for every upload.
          FtpClient ftpClient = new FtpClient();
          if (checkDisabled) return true;

          if (log != null)
            log.getStream().println(strings[22]);

          ftpClient.openServer(server);
          if (log != null)
            log.getStream().println(strings[17]);

          ftpClient.login(user, password);
          if (remoteDirs != null && remoteDirs.length() > 0) {

            // remoteDirs is split on the delimiter characters in strings[19], and each directory
            // is entered in turn.
            StringTokenizer tokenizer = new StringTokenizer(remoteDirs, strings[19]);

            while (tokenizer.hasMoreTokens()) {
              String dir = tokenizer.nextToken();
              if (log != null)
                log.getStream().println(strings[20] + dir);
              ftpClient.cd(dir);
            }
          }

          if (log != null)
            log.getStream().println(strings[12]);
          ftpClient.binary();

          TelnetOutputStream os = ftpClient.put(file.getName());
          BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));

          int nbyte;
          // Copies one byte at a time; the buffered input stream keeps each read from going to the
          // file directly.
          while ((nbyte = inputStream.read()) >= 0) {
            os.write(nbyte);
          }

          inputStream.close();
          os.flush();
          os.close();
          if (log != null)
            log.getStream()
                .println(new Date() + strings[14] + file.getName() + strings[21]);
          file.delete();
          fileIndx++;
        }
      } catch (IOException e) {
        if (checkDisabled) return true;
        if (log != null) {
          log.getStream().println(new Date() + strings[24] + e.getMessage());
          e.printStackTrace(log.getStream());
        }
      }
      // The stream held since the retry loop is closed before the delete, because an open file may
      // not be deletable.
      fileOutputStream.close();
      tempXMLFile.delete(); // clean up temp xml file
      return true;
    } catch (Exception e) {
      ErrorReport.process(e, strings[9]);
      return false;
    }
  }

  @Override
   public boolean canValidateExam(RecordTree xmlTree) {
    return true;
  }

  @Override
   public boolean canAddExam(RecordTree xmlTree) {
    return true;
  }

  @Override
   public boolean cleanupHostSystemInterface() {
    if (checkDisabled || log != null) log.getStream().close();
    return true;
  }
}
