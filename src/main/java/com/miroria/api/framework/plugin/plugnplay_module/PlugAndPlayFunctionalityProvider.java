package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.provider.FunctionalityProvider;
import com.miroria.api.framework.provider.IFunctionalityType;

/**
 * Generic interface for different Modules, which may provide different functionality
 * (like input or output modules)
 * <p>
 * This interface provides only minimal functionality, meant for registry models - these model however
 * need information off the type of functionality the module may provide, which is not given by the
 * {@link FunctionalityProvider} interface but by the type of the
 * {@link com.miroria.api.framework.plugin.PluginDescription} associated with a given
 * plugin.
 * <p>
 * This interface ensures, that these models rely on the information about the type of functionality
 * provided by the plugin provided neither by the {@link FunctionalityProvider} and
 * the {@link com.miroria.api.framework.plugin.PluginDescription} objects
 * associated with a given plugin but by a plugin class implementing this interface.
 */
public interface PlugAndPlayFunctionalityProvider extends FunctionalityProvider, PlugAndPlayModule {
  /**
   * Provide the type of the functionality this plugin class provides.
   *
   * @return the type of the functionality this plugin class provides.
   */
  IFunctionalityType getFunctionalityType();
}
