package com.miroria.api.setup;

/**
 * Values of the environment of the process, such as the user name.
 */
public class EnvProperties {

  private EnvProperties() {
  }

  /** The environment variable, else the system property of that name, else "". */
  public static String get(String name) {
    if (name == null || name.length() == 0) return "";
    String v = System.getenv(name);
    if (v == null) v = System.getProperty(name);
    return v == null ? "" : v;
  }
}
