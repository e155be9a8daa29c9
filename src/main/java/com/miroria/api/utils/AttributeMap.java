package com.miroria.api.utils;

import java.awt.Color;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Typed reads of the attributes of an XML element. A missing or unreadable attribute gives
 * null for strings and colours, the default where one is given, else 0 or false.
 */
public class AttributeMap {

  protected NamedNodeMap nodeMap;

  public AttributeMap(NamedNodeMap nodeMap) {
    this.nodeMap = nodeMap;
  }

  public void setNamedNodeMap(NamedNodeMap nodeMap) {
    this.nodeMap = nodeMap;
  }

  public String getString(String key) {
    if (nodeMap == null) return null;
    Node item = nodeMap.getNamedItem(key);
    return item == null ? null : item.getNodeValue();
  }

  public int getInt(String key) {
    return getInt(key, 0);
  }

  public int getInt(String key, int def) {
    String v = getString(key);
    if (v == null) return def;
    try {
      return Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public short getShort(String key) {
    return (short) getInt(key, 0);
  }

  public double getDouble(String key) {
    String v = getString(key);
    if (v == null) return 0;
    try {
      return Double.parseDouble(v.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public float getFloat(String key) {
    return (float) getDouble(key);
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean def) {
    String v = getString(key);
    if (v == null) return def;
    v = v.trim();
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
  }

  /** A colour written as r,g,b or as a hexadecimal or decimal number (#RRGGBB, 0xRRGGBB). */
  public Color getColour(String key) {
    String v = getString(key);
    if (v == null) return null;
    try {
      String[] rgb = v.split(",");
      if (rgb.length >= 3) {
        return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
      }
      return Color.decode(v.trim());
    } catch (RuntimeException e) {
      return null;
    }
  }
}
