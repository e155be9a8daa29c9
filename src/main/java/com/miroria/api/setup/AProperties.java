package com.miroria.api.setup;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

/**
 * The program's settings: the shared settings file in the user directory and the settings of
 * this machine beside it. Values are strings; typed reads take a default.
 * Database connection settings are kept per database mode under the keys
 * {@code database.driver/url/user/password/type/name}, with {@code database.<mode>.} for modes 1 and 2.
 */
public class AProperties {

  private static final Properties settings = new Properties();
  private static final Properties machine = new Properties();
  private static boolean initialised = false;
  private static boolean fullyLoaded = false;
  private static boolean batchMode = false;

  private AProperties() {
  }

  static File getSettingsFile() {
    return new File(AGlobal.getUserDir(), "settings.properties");
  }

  static File getMachineFile() {
    return new File(AGlobal.getUserDir(), "machine-" + AGlobal.getMachineName() + ".properties");
  }

  // ---- loading and saving

  /** Loads all settings. */
  public static void load() {
    load(true);
  }

  /** Loads the shared settings, and those of this machine when full. */
  public static void load(boolean full) {
    read(getSettingsFile(), settings);
    initialised = true;
    if (full) {
      read(getMachineFile(), machine);
      fullyLoaded = true;
    }
  }

  /** Loads all settings for the given database mode, which becomes the current one. */
  public static void load(int mode) {
    AGlobal.setDbMode(mode);
    load(true);
  }

  private static void read(File file, Properties p) {
    synchronized (p) {
      p.clear();
      if (!file.isFile()) return;
      try (InputStream in = new FileInputStream(file)) {
        p.load(in);
      } catch (IOException e) {
        ErrorReport.process(e);
      }
    }
  }

  private static void write(File file, Properties p) {
    synchronized (p) {
      try (OutputStream out = new FileOutputStream(file)) {
        p.store(out, null);
      } catch (IOException e) {
        ErrorReport.process(e);
      }
    }
  }

  public static boolean initialised() {
    return initialised;
  }

  public static boolean isFullyLoaded() {
    return fullyLoaded;
  }

  /** In batch mode changes are kept until the next save. */
  public static void setBatchMode(boolean batch) {
    batchMode = batch;
  }

  /** Saves all settings and ends batch mode. */
  public static void save() {
    save(true);
  }

  /** Saves the shared settings, and the machine settings too when asked. */
  public static void save(boolean withMachine) {
    batchMode = false;
    write(getSettingsFile(), settings);
    if (withMachine && fullyLoaded) write(getMachineFile(), machine);
  }

  /** Saves the shared settings, those read at start-up. */
  public static void saveStartup() {
    save(false);
  }

  private static void changed(boolean machineSetting) {
    if (!batchMode) {
      if (machineSetting) {
        if (fullyLoaded) write(getMachineFile(), machine);
      } else write(getSettingsFile(), settings);
    }
  }

  // ---- shared settings

  public static String get(String key) {
    return get(key, null);
  }

  public static String get(String key, String def) {
    String v = settings.getProperty(key);
    return v != null ? v : def;
  }

  public static boolean getBool(String key) {
    return getBool(key, false);
  }

  public static boolean getBool(String key, boolean def) {
    return toBool(get(key), def);
  }

  public static int getInt(String key) {
    return getInt(key, 0);
  }

  public static int getInt(String key, int def) {
    return toInt(get(key), def);
  }

  public static Color getColor(String key, Color def) {
    String v = get(key);
    if (v == null) return def;
    String[] rgb = v.split(",");
    try {
      return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
    } catch (RuntimeException e) {
      return def;
    }
  }

  /** The light colour of the scheme, marking the field that has the focus. */
  public static Color getSchemeLight() {
    return getColor("scheme.light", new Color(255, 255, 204));
  }

  /** The dark colour of the scheme. */
  public static Color getSchemeDark() {
    return getColor("scheme.dark", new Color(204, 204, 153));
  }

  /** The names of the saved themes. */
  public static Object[] getThemes() {
    String v = get("themes", "");
    List<String> names = new ArrayList<String>();
    for (String s : v.split(",")) {
      if (s.trim().length() > 0) names.add(s.trim());
    }
    return names.toArray();
  }

  /** A directory or file named by a setting, relative to the user directory; the user directory when unset. */
  public static File getPath(String key) {
    String v = get(key);
    if (v == null || v.length() == 0) return new File(AGlobal.getUserDir());
    File f = new File(v);
    return f.isAbsolute() ? f : new File(AGlobal.getUserDir(), v);
  }

  public static String getPassword(String key) {
    String v = get(key);
    if (v == null) return null;
    try {
      return new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static void setPassword(String key, byte[] password) {
    set(key, Base64.getEncoder().encodeToString(password));
  }

  /** Sets the setting (null removes it); returns its former value. */
  public static Object set(String key, String value) {
    return set(settings, false, key, value);
  }

  public static void set(String key, int value) {
    set(key, String.valueOf(value));
  }

  public static Object setBool(String key, boolean value) {
    return set(key, String.valueOf(value));
  }

  public static void remove(String key) {
    set(settings, false, key, null);
  }

  // ---- this machine's settings

  public static String getMachineProperty(String key) {
    return getMachineProperty(key, null);
  }

  public static String getMachineProperty(String key, String def) {
    String v = machine.getProperty(key);
    return v != null ? v : def;
  }

  public static int getMachineInt(String key, int def) {
    return toInt(getMachineProperty(key), def);
  }

  /** Sets this machine's setting (null removes it); returns its former value. */
  public static Object setMachineProperty(String key, String value) {
    return set(machine, true, key, value);
  }

  public static void setMachineProperty(String key, int value) {
    setMachineProperty(key, String.valueOf(value));
  }

  public static void removeMachineProperty(String key) {
    set(machine, true, key, null);
  }

  /** Sets the setting of the list (null removes it) and has the change kept; returns its former value. */
  private static Object set(Properties list, boolean machineSetting, String key, String value) {
    Object old = value == null ? list.remove(key) : list.setProperty(key, value);
    changed(machineSetting);
    return old;
  }

  // ---- database

  private static String dbKey(int mode, String name) {
    return mode > 0 ? "database." + mode + "." + name : "database." + name;
  }

  /** Selects the database mode and connects with its settings. */
  public static void setupConnection(int mode) throws SQLException {
    if (!initialised) load();
    AGlobal.setupConnection(mode);
  }

  /** Driver class, URL, user and password of the given database mode. */
  public static String[] getConnectionSettings(int mode) throws SQLException {
    String driver = get(dbKey(mode, "driver"));
    String url = get(dbKey(mode, "url"));
    if (driver == null || url == null) {
      throw new SQLException("No database is set for mode " + mode);
    }
    return new String[] { driver, url, get(dbKey(mode, "user"), ""), get(dbKey(mode, "password"), "") };
  }

  /** The database type code (DBClass) of the current mode. */
  public static int DBType() {
    return DBType(AGlobal.getDbMode());
  }

  /** The database type code (DBClass) of a mode: the type setting, else the kind its URL names. */
  public static int DBType(int mode) {
    int type = getInt(dbKey(mode, "type"), 0);
    if (type > 0) return type;
    String url = get(dbKey(mode, "url"), "").toLowerCase();
    if (url.startsWith("jdbc:sybase")) return 1;
    if (url.startsWith("jdbc:oracle")) return 2;
    if (url.startsWith("jdbc:mysql")) return 3;
    if (url.startsWith("jdbc:odbc")) return 4;
    if (url.startsWith("jdbc:microsoft")) return 5;
    if (url.startsWith("jdbc:sqlserver")) return 6;
    if (url.startsWith("jdbc:jtds")) return 7;
    if (url.startsWith("jdbc:derby")) return 8;
    return 0;
  }

  /** The name of the current database: its name setting, else its URL. */
  public static String getDBName() {
    int mode = AGlobal.getDbMode();
    return get(dbKey(mode, "name"), get(dbKey(mode, "url"), ""));
  }

  // ---- conversions

  private static boolean toBool(String v, boolean def) {
    if (v == null) return def;
    v = v.trim();
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
  }

  private static int toInt(String v, int def) {
    if (v == null) return def;
    try {
      return Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
