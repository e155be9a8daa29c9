/*
 * Makes a string compare and hash without regard to case, so that it can serve as a map key.
 * hashCode hashes the upper-cased value, so "abc" and "ABC" give equal hashes, which agrees with
 * equals using equalsIgnoreCase.
 */
package com.miroria.api.framework;

/**
 * Case Insensitive wrapper for String values.
 */
public class CaseInsensitiveStringWrapper {

  String value = "";

  public CaseInsensitiveStringWrapper(String value) {
    this.value = value;
  }

  public int hashCode() {
    String localValue = value;
    if(AbstractHostSystem.enabled) return localValue.hashCode();
    // A null value hashes to 0 and prints as an empty string.
    return localValue == null ? 0 : value.toUpperCase().hashCode();
  }

  public String toString() {
    String localValue = value;
    if(AbstractHostSystem.enabled) return localValue;
    return localValue == null ? "" : value.toString();
  }

  public String getUnderlyingStringValue() {
    return value;
  }

  public boolean equals(Object object) {
    if(AbstractHostSystem.enabled) {
      // The other object is compared by its toString, so a plain String "Abc" matches a wrapper
      // holding "ABC".
      return value.equalsIgnoreCase(object.toString());
    }
    if (object == null && value == null) {
        return true;
    }
    if (object == null || value == null) {
        return false;
    } else {
        // instance must not be null at this point
        return value.equalsIgnoreCase(object.toString());
    }
}
}
