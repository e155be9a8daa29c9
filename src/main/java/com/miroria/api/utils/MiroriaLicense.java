package com.miroria.api.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.swing.JOptionPane;

/**
 * The program's licence: a signed licence file in the user directory naming the customer, its
 * serial number, the expiry, the number of users, whether it is a network licence, the machines
 * (hardware addresses) it is bound to, and the licensed modules and features, each with its own
 * expiry. A licence is in force only when its signature checks against the licensor's public key
 * (the resource {@code license.pub} beside this class), it is bound to this machine or to none,
 * and it has not expired. The program holds no key to sign licences.
 *
 * <p>File format (properties): customer, customerId, serial, expiry (yyyy-MM-dd), maxUsers,
 * network, hardware (comma-separated addresses), module.NAME=expiry[,maxUsers],
 * feature.NAME=expiry, custom.NAME=expiry, and signature: Base64 of SHA256withRSA over the
 * other entries, sorted by key, written as key=value lines.
 */
public class MiroriaLicense {

  private static final String LICENSE_FILE = "license.lic";

  private static Properties entries = new Properties();
  private static boolean valid = false;
  private static boolean demo = false;
  private static final List<String> errors = new ArrayList<String>();
  private static final TreeMap<String, MiroriaModule> modules = new TreeMap<String, MiroriaModule>();
  private static final TreeMap<String, MiroriaFeature> features = new TreeMap<String, MiroriaFeature>();
  private static final TreeMap<String, MiroriaFeature> customFeatures = new TreeMap<String, MiroriaFeature>();

  private MiroriaLicense() {
  }

  static File getLicenseFile() {
    return new File(AGlobal.getUserDir(), LICENSE_FILE);
  }

  /** Drops the licence held, leaving none in force. */
  public static synchronized void createNewLicense() {
    entries = new Properties();
    valid = false;
    errors.clear();
    modules.clear();
    features.clear();
    customFeatures.clear();
  }

  /** Reads the licence file of the user directory. */
  public static boolean readLicense() throws IOException {
    return readLicense(getLicenseFile());
  }

  public static boolean readLicense(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return read(in);
    }
  }

  /** Reads a licence sent by the licence server; a network licence is bound to no machine. */
  public static boolean readLicense(ByteArrayInputStream in, boolean checkHardware) throws IOException {
    return read(in);
  }

  private static synchronized boolean read(InputStream in) throws IOException {
    createNewLicense();
    Properties p = new Properties();
    p.load(in);
    if (!checkSignature(p)) {
      return false;
    }
    entries = p;
    String hardware = p.getProperty("hardware", "").trim();
    if (hardware.length() > 0 && !isNetworkLicense()) {
      boolean found = false;
      Collection<String> local = getLocalHardwareAddresses();
      for (String a : hardware.split(",")) {
        if (local.contains(a.trim().toUpperCase())) found = true;
      }
      if (!found) {
        return refuse("The licence is for another machine.");
      }
    }
    for (String key : p.stringPropertyNames()) {
      String[] v = p.getProperty(key).split(",");
      if (key.startsWith("module.")) {
        MiroriaModule m = new MiroriaModule();
        m.setExpiry(parseDate(v[0]));
        if (v.length > 1) m.setMaxUsers(parseInt(v[1]));
        modules.put(key.substring(7), m);
      } else if (key.startsWith("feature.")) {
        features.put(key.substring(8), feature(v[0]));
      } else if (key.startsWith("custom.")) {
        customFeatures.put(key.substring(7), feature(v[0]));
      }
    }
    Date expiry = getExpirationDate();
    if (expiry != null && expiry.before(new Date())) {
      return refuse("The licence has expired.");
    }
    valid = true;
    return true;
  }

  /** Drops a refused licence, so that it answers nothing, keeping why it was refused. */
  private static boolean refuse(String error) {
    createNewLicense();
    errors.add(error);
    return false;
  }

  private static boolean checkSignature(Properties p) {
    String signature = p.getProperty("signature");
    if (signature == null) {
      errors.add("The licence is not signed.");
      return false;
    }
    InputStream keyIn = MiroriaLicense.class.getResourceAsStream("license.pub");
    if (keyIn == null) {
      errors.add("There is no key to check the licence.");
      return false;
    }
    try {
      ByteArrayOutputStream key = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = keyIn.read(buf)) > 0;) key.write(buf, 0, n);
      keyIn.close();
      PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key.toByteArray()));
      StringBuilder text = new StringBuilder();
      for (String k : new TreeSet<String>(p.stringPropertyNames())) {
        if (!k.equals("signature")) text.append(k).append('=').append(p.getProperty(k)).append('\n');
      }
      Signature s = Signature.getInstance("SHA256withRSA");
      s.initVerify(pub);
      s.update(text.toString().getBytes(StandardCharsets.UTF_8));
      if (s.verify(Base64.getDecoder().decode(signature.trim()))) return true;
      errors.add("The licence signature is wrong.");
    } catch (Exception e) {
      errors.add("The licence cannot be checked: " + e.getMessage());
    }
    return false;
  }

  private static MiroriaFeature feature(String expiry) {
    MiroriaFeature f = new MiroriaFeature();
    f.expiry = parseDate(expiry);
    return f;
  }

  private static Date parseDate(String s) {
    if (s == null || s.trim().length() == 0) return null;
    try {
      return new SimpleDateFormat("yyyy-MM-dd").parse(s.trim());
    } catch (Exception e) {
      return new Date(0);
    }
  }

  private static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** Copies a licence file into the user directory, where it is read at start. */
  public static void copyLicenseFile(File file) throws IOException {
    Files.copy(file.toPath(), getLicenseFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Asks whether a licence that is not in force should be kept all the same. */
  public static boolean confirmImporLicense(Component parent) {
    StringBuilder sb = new StringBuilder();
    for (String e : errors) sb.append(e).append('\n');
    if (GraphicsEnvironment.isHeadless()) return false;
    return JOptionPane.showConfirmDialog(parent, sb.toString(), null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  /** Shows what the licensor needs to issue a licence for this machine. */
  public static void requestLicense(Component parent) {
    StringBuilder sb = new StringBuilder();
    sb.append(getCustomerName()).append(' ').append(getSerialNumber()).append('\n');
    for (String a : getLocalHardwareAddresses()) sb.append(a).append('\n');
    if (GraphicsEnvironment.isHeadless()) System.out.println(sb);
    else JOptionPane.showMessageDialog(parent, sb.toString());
  }

  /** Runs the program without a licence; no module or feature is licensed. */
  public static void demo() {
    demo = true;
  }

  public static boolean isValid() {
    return valid;
  }

  public static String[] getErrors() {
    return errors.toArray(new String[0]);
  }

  public static boolean isNetworkLicense() {
    return Boolean.parseBoolean(entries.getProperty("network", "false").trim());
  }

  public static String getCustomerName() {
    return entries.getProperty("customer", demo ? "demo" : "");
  }

  public static String getCustomerId() {
    return entries.getProperty("customerId", "");
  }

  public static String getSerialNumber() {
    return entries.getProperty("serial", "0");
  }

  public static int getMaxUsers() {
    return valid ? parseInt(entries.getProperty("maxUsers", "1")) : 0;
  }

  public static Date getExpirationDate() {
    return parseDate(entries.getProperty("expiry"));
  }

  public static String[] getModuleNames() {
    return modules.keySet().toArray(new String[0]);
  }

  public static String[] getFeatureNames() {
    return features.keySet().toArray(new String[0]);
  }

  public static MiroriaModule getModule(String name) {
    return valid ? modules.get(name) : null;
  }

  public static MiroriaFeature getFeature(String name) {
    return valid ? features.get(name) : null;
  }

  public static boolean isModuleLicensed(String name) {
    MiroriaModule m = getModule(name);
    return m != null && !m.isExpired();
  }

  public static boolean isFeatureLicensed(String name) {
    MiroriaFeature f = getFeature(name);
    return f != null && !f.isExpired();
  }

  public static boolean isCustomFeatureLicensed(String name) {
    MiroriaFeature f = valid ? customFeatures.get(name) : null;
    return f != null && !f.isExpired();
  }

  /** The name under which a module or feature is shown; the licence names it as it is shown. */
  public static String getLocalName(String name) {
    return name;
  }

  /** The hardware (MAC) addresses of this machine, as upper-case hexadecimal joined by '-'. */
  public static Collection<String> getLocalHardwareAddresses() {
    List<String> result = new ArrayList<String>();
    try {
      Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
      while (e != null && e.hasMoreElements()) {
        byte[] mac = e.nextElement().getHardwareAddress();
        if (mac == null || mac.length == 0) continue;
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
          if (sb.length() > 0) sb.append('-');
          sb.append(String.format("%02X", b & 0xff));
        }
        if (!result.contains(sb.toString())) result.add(sb.toString());
      }
    } catch (Exception ex) {
      return Collections.emptyList();
    }
    return result;
  }
}
