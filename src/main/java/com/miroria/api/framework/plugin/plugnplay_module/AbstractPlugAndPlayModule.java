/*
 * Answers the name, short description, id and version queries by reading the matching fields of a
 * PluginDescription supplied through setDescription; until then the field is null and every getter
 * throws NullPointerException.
 */
package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.plugin.PluginDescription;

/**
 * Implementation of the PlugAndPlayModule methods backed by a plugin description.
 */
public class AbstractPlugAndPlayModule implements PlugAndPlayModule {

  /**
   * 插件描述对象
   */
  PluginDescription description;

  public static boolean flag;

  public AbstractPlugAndPlayModule() {
  }

  @Override
  public String getPluginName() {
    return description.name;
  }

  @Override
  public String getPluginShortDescription() {
    return description.shortDescription;
  }

  @Override
  public String getId() {
    return description.pluginId;
  }

  @Override
  public String getVersion() {
    return description.pluginVer;
  }

  @Override
  public void setDescription(PluginDescription description) {
    // Keeps the reference without copying, so later changes to that description show through the
    // getters.
    this.description = description;
  }
}
