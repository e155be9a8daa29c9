/*
 * Gives static access to configuration by passing each call to AProperties, and the database mode
 * call to AGlobal. The class holds no state of its own and cannot be instantiated. General
 * properties and machine properties are read and written through separate methods, so a value
 * written by set is reached through get, and a value written by setMachineProperty through
 * getMachineProperty.
 */
package com.miroria.api.framework;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

/**
 * Configs - unified static access to configuration
 * */
public class Configs {
  /**
   * Private, so only the static methods are used.
   */
  private Configs() {
  }

  public static DBType getDBType() {

    // Takes the mode from AGlobal, asks AProperties for that mode's type name, and then maps the
    // name to a DBType.
    return DBType.getType(AProperties.DBType(Configs.getDBMode()));
  }

  public static int getDBMode() {
    return AGlobal.getDbMode();
  }

  public static String get(String name, String defaultvalue) {
    return AProperties.get(name, defaultvalue);
  }
  
  public static String get(String name) {
    return AProperties.get(name);
  }

  public static String getMachineProperty(String name, String defaultvalue) {
    return AProperties.getMachineProperty(name, defaultvalue);
  }

  public static String getMachineProperty(String name) {
    return AProperties.getMachineProperty(name);
  }

  /**
   * Both the typed getters and the setters pass the default or value straight through to
   * AProperties.
   */
  public static int getInt(String name, int defaultvalue) {
    return AProperties.getInt(name, defaultvalue);
  }

  public static boolean getBool(String name, boolean defaultvalue) {
    return AProperties.getBool(name, defaultvalue);
  }

  public static boolean getBool(String name) {
    return AProperties.getBool(name);
  }

  public static Object set(String key, String value) {
    return AProperties.set(key, value);
  }

  public static void save(){
    AProperties.save();
  }
  
  public static Object setBool(String key, boolean value) {
    return AProperties.setBool(key, value);
  }

  public static void setBatchMode(boolean value) {
    AProperties.setBatchMode(value);
  }
  
  public static void remove(String key) {
    AProperties.remove(key);
  }
  
  public static Object setMachineProperty(String key, String value) {
    return AProperties.setMachineProperty(key, value);
  }
}
