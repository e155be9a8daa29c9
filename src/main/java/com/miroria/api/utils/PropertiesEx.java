package com.miroria.api.utils;

import java.util.Properties;

/**
 * Properties that can be copied whole, so that a copy can be edited and then kept or dropped.
 */
public class PropertiesEx extends Properties {

  public PropertiesEx() {
  }

  /** A copy holding the same keys and values. */
  public PropertiesEx deepCopy() {
    PropertiesEx copy = new PropertiesEx();
    for (String key : stringPropertyNames()) {
      copy.setProperty(key, getProperty(key));
    }
    return copy;
  }
}
