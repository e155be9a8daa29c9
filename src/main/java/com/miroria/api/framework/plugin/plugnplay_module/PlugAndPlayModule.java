package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.plugin.MiroriaPlugin;

/**
 * Provide a unified method for all plugins to determine details about the plugin. This interface is extended
 * by all available plugin types.
 */
public interface PlugAndPlayModule extends MiroriaPlugin {

  @Override
  String getPluginName();

  @Override
  String getPluginShortDescription();

}
