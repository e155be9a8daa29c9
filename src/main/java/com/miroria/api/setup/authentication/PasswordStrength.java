package com.miroria.api.setup.authentication;

/**
 * How hard a password is to guess, from weakest to strongest.
 */
public enum PasswordStrength {
  VERY_WEAK, WEAK, OK, STRONG, VERY_STRONG;

  /** The name under which the strength is kept in the settings. */
  public String getIdString() {
    return name();
  }
}
