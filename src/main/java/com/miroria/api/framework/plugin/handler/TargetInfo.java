/*
 * Holds one target's name and its from and until version strings as public fields set by the
 * constructor.
 */
package com.miroria.api.framework.plugin.handler;

/**
 * Simple data class to hold target information.
 */
public class TargetInfo {

  public String targetName;

  public String targetVersion;

  public String targetUntilVersion;

  public TargetInfo(final String name, final String version, final String until) {
    targetName = name;
    targetVersion = version;
    targetUntilVersion = until;
  }

}
