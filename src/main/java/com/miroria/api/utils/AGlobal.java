package com.miroria.api.utils;

import com.miroria.api.data.RecordLock;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.accesscontrol.AccessControlProvider;
import com.miroria.api.framework.accesscontrol.AuthenticationProvider;
import com.miroria.api.framework.accesscontrol.AuthorizationProvider;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.db.DBConnectionProvider;
import com.miroria.api.utils.db.DatabaseConnectionManager;
import com.miroria.api.utils.db.DbMode;
import com.miroria.api.utils.db.PDBConnection;
import com.miroria.api.utils.db.SingleInstanceDBConnectionProvider;
import com.miroria.api.utils.threads.TMContainer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The program's global state: the main frame, the database connection of the chosen
 * database mode, the user's directories, the access controller and current user, the host
 * system, the record lock and the threads managers.
 */
public class AGlobal {

  /** Switches of the program's flow, read by the utility classes. */
  public static boolean flowSwitch = false;
  public static boolean skipChecks = false;
  public static boolean controlFlag = false;

  private static JFrame frame;
  private static ApplicationInformationProvider appInfoProvider;
  private static String userDir = System.getProperty("user.dir");
  private static int dbMode = 0;
  private static DBConnectionProvider connectionProvider;
  private static AccessControlProvider accessController;
  private static HostSystem hostSystem;
  private static Measurement measurement;
  private static RecordLock recordLock;
  private static TMContainer tmContainer;
  private static boolean clearCaches = false;
  private static String machineName;

  private AGlobal() {
  }

  public static JFrame getFrame() {
    return frame;
  }

  public static void setFrame(JFrame f) {
    frame = f;
  }

  public static ApplicationInformationProvider getAppInfoProvider() {
    return appInfoProvider;
  }

  public static void setAppInfoProvider(ApplicationInformationProvider provider) {
    appInfoProvider = provider;
  }

  public static void setBusy(boolean busy) {
    if (frame != null) {
      frame.setCursor(java.awt.Cursor.getPredefinedCursor(busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
    }
  }

  // ---- host machine

  public static boolean isMac() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  }

  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }

  public static String getMachineName() {
    if (machineName == null) {
      try {
        machineName = InetAddress.getLocalHost().getHostName();
      } catch (Exception e) {
        String env = System.getenv(isWindows() ? "COMPUTERNAME" : "HOSTNAME");
        machineName = env != null ? env : "localhost";
      }
    }
    return machineName;
  }

  // ---- directories

  public static String getUserDir() {
    return userDir;
  }

  public static void setUserDir(String dir) {
    userDir = dir;
  }

  public static File getConfigDir() {
    return new File(userDir, "config");
  }

  public static File getTempDir() {
    return new File(userDir, "temp");
  }

  public static String getLogBase() {
    return getMachineName();
  }

  /** No logger is set up before ErrorReport's own, so ErrorReport configures its logging itself. */
  public static Logger getDefaultLogger() {
    return null;
  }

  // ---- database

  public static int getDbMode() {
    return dbMode;
  }

  /** Makes a database mode the current one; its connection is made on the next request. */
  public static void setDbMode(int mode) {
    dbMode = mode;
  }

  public static String getDbModeName() {
    DbMode mode = DbMode.getMode(dbMode);
    return mode != null ? mode.toString() : String.valueOf(dbMode);
  }

  /** Asks the user which of the configured database modes to use. */
  public static int selectDbMode() {
    java.util.List<DbMode> modes = new java.util.ArrayList<DbMode>();
    for (int i = 0; i < 3; i++) {
      DbMode m = DbMode.getMode(i);
      if (m != null) modes.add(m);
    }
    if (modes.size() <= 1 || GraphicsEnvironment.isHeadless()) {
      return modes.isEmpty() ? 0 : modes.get(0).getMode();
    }
    Object choice = JOptionPane.showInputDialog(frame, null, null, JOptionPane.QUESTION_MESSAGE, null,
        modes.toArray(), modes.get(0));
    return choice == null ? modes.get(0).getMode() : ((DbMode) choice).getMode();
  }

  /** Selects the database mode and connects with its settings. */
  public static void setupConnection(int mode) throws SQLException {
    dbMode = mode;
    restartConnection();
    getConnectionEx();
  }

  /** Drops the current connection; the next request connects anew with the settings of the current mode. */
  public static void restartConnection() throws SQLException {
    DBConnectionProvider old = connectionProvider;
    connectionProvider = null;
    if (old != null) {
      try {
        old.disconnect();
      } catch (SQLException e) {
        ErrorReport.process(e);
      }
    }
    String[] c = AProperties.getConnectionSettings(dbMode);
    connectionProvider = new SingleInstanceDBConnectionProvider(
        new DatabaseConnectionManager.DBConnectionTemplate(c[0], c[1], c[2], c[3]));
  }

  public static PDBConnection getConnectionEx() throws SQLException {
    if (connectionProvider == null) restartConnection();
    return connectionProvider.getConnection();
  }

  /** The connection, or null (the fault is reported) when none can be made. */
  public static PDBConnection getConnection() {
    try {
      return getConnectionEx();
    } catch (SQLException e) {
      ErrorReport.process(e);
      return null;
    }
  }

  public static boolean hasConnection() {
    try {
      return connectionProvider != null && connectionProvider.isEstablished();
    } catch (SQLException e) {
      return false;
    }
  }

  public static void relinquishConnection(Connection connection) {
    if (connection != null && connectionProvider != null) {
      connectionProvider.relinquishConnection(connection);
    }
  }

  public static void commitDatabaseConnection() throws SQLException {
    if (connectionProvider != null) connectionProvider.commit();
  }

  public static void disconnectDatabase() throws SQLException {
    if (connectionProvider != null) {
      connectionProvider.disconnect();
      connectionProvider = null;
    }
  }

  /** Stops the program's background threads. */
  public static void shutdownConnectionThread() {
    if (tmContainer == null) return;
    try {
      tmContainer.destroyAll();
    } catch (Exception e) {
      ErrorReport.process(e);
    }
  }

  public static boolean canClearCaches() {
    return clearCaches;
  }

  public static void setClearCaches(boolean clear) {
    clearCaches = clear;
  }

  // ---- users and access

  /** The access controller; the program's own until another is set. */
  public static AccessControlProvider getAccessController() {
    if (accessController == null) setAccessController(null);
    return accessController;
  }

  /** Sets the access controller; null sets the program's own (database users and groups). */
  public static void setAccessController(AccessControlProvider controller) {
    accessController = controller != null ? controller
        : new com.miroria.api.setup.authentication.DefaultAccessControl();
  }

  public static AuthenticationProvider getAuthenticationProvider() {
    return getAccessController().getAuthenticationProvider();
  }

  public static AuthorizationProvider getAuthorizationProvider() {
    return getAccessController().getAuthorizationProvider();
  }

  public static UserAccountInfo getCurrentUser() {
    return AuthenticationMngr.getAuthMngr().getCurrentUser();
  }

  public static boolean checkCurrentUserAccess(int permission) {
    return getAuthorizationProvider().checkAccess(getCurrentUser(), permission);
  }

  public static String[] getLastAuthenticationMessage() {
    return getAuthorizationProvider().getLastAccessMessage();
  }

  public static void closeCurrentUserSession() {
    UserAccountInfo user = getCurrentUser();
    if (user != null) getAuthenticationProvider().closeUserSession(user);
    AuthenticationMngr.getAuthMngr().setCurrentUser(null);
  }

  // ---- services

  public static HostSystem getHostSystem() {
    return hostSystem;
  }

  public static void setHostSystem(HostSystem system) {
    hostSystem = system;
  }

  public static Measurement getMeasurement() {
    return measurement;
  }

  public static void setMeasurement(Measurement m) {
    measurement = m;
  }

  public static synchronized RecordLock getRecordLock() {
    if (recordLock == null) recordLock = new RecordLock();
    return recordLock;
  }

  public static synchronized TMContainer getTMContainer() {
    if (tmContainer == null) tmContainer = new TMContainer();
    return tmContainer;
  }

  /**
   * Shows a message box, or prints the message where there is no display.
   * @param log also write the message to the log
   */
  public static void showMessageDialog(Component parent, String message, String title, int type, boolean log) {
    if (log) {
      System.err.println(title + ": " + message);
    }
    if (GraphicsEnvironment.isHeadless()) {
      if (!log) System.err.println(title + ": " + message);
      return;
    }
    JOptionPane.showMessageDialog(parent, message, title, type);
  }
}
