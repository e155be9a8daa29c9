package com.miroria.api.utils.oldlicense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Checks an old-style licence key (39 characters in groups of four) with LicenseDef and answers
 * what it permits. A licence file holds the key on its first line and the licensee on the
 * second. Nothing is permitted unless a key has been read and decoded.
 */
class LicenseHandler {

  static final int PERMISSION_NO = 0;
  static final int PERMISSION_YES = 1;

  static final int FEATURE_AUTOIMAGE = 0;
  static final int FEATURE_BREAST = 1;
  static final int FEATURE_DIARY = 2;
  static final int FEATURE_HIS = 3;
  static final int FEATURE_HL7 = 4;
  static final int FEATURE_IMAGEVIEWER = 5;
  static final int FEATURE_INFERTILITY = 6;
  static final int FEATURE_LAB_INTERFACE = 7;
  static final int FEATURE_MEASUREMENTDATA = 8;
  static final int FEATURE_MIDWIFE = 9;
  static final int FEATURE_MRI = 10;
  static final int FEATURE_SIMPLE = 11;
  static final int FEATURE_TRANSLATE = 12;
  static final int FEATURE_TWAIN = 13;

  private static String appName = "";
  private static String licenseString = "";
  private static String userName = "";
  private static LicenseDef def;

  private LicenseHandler() {
  }

  static void setAppName(String name) {
    appName = name;
  }

  /** Decodes a key; false (and nothing permitted) when it is not a valid key. */
  static boolean checkLicense(String key) {
    def = null;
    licenseString = key == null ? "" : key.trim();
    try {
      LicenseDef d = new LicenseDef();
      d.decode(LicenseDef.unscrambleLicenseString(licenseString));
      def = d;
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  static boolean checkLicense(File file) {
    if (file == null) return false;
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      String key = in.readLine();
      String user = in.readLine();
      userName = user == null ? "" : user.trim();
      return checkLicense(key);
    } catch (IOException e) {
      def = null;
      return false;
    }
  }

  static String getUserName() {
    return userName;
  }

  static String getLicenseString() {
    return licenseString;
  }

  static int getMaxUsers() {
    try {
      return def == null ? 0 : def.getMaxUsers();
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The module's mode when the key licenses it and its date has not passed, else PERMISSION_NO. */
  static int permissionOfModule(int module) {
    if (def == null) return PERMISSION_NO;
    Date expiry = getExpDate(module);
    if (expiry != null && expiry.before(new Date())) return PERMISSION_NO;
    return def.getMode(module);
  }

  /** Whether the key's feature field has the feature's bit. */
  static boolean permissionOfFeature(int feature) {
    if (def == null) return false;
    ExpDate f = def.getFeature();
    int bits = (f.year() << 10) | (f.month() << 5) | f.day();
    return ((bits >> feature) & 1) != 0;
  }

  /** The expiry date of a module, or null when it has none. */
  static Date getExpDate(int module) {
    if (def == null) return null;
    int index = def.getExpDateIndex(module);
    if (index < 0) return null;
    ExpDate d = def.getExpDate(index);
    if (d.year() == 0) return null;
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(d.year(), d.month() - 1, d.day());
    return c.getTime();
  }
}
