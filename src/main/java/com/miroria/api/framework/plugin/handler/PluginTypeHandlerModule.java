package com.miroria.api.framework.plugin.handler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * The Miroria Plugin framework provides different plugin types.
 * <p>
 * Some plugin types are either general plugins (with the lowest common denominator interface) or well known
 * ones, such as plugins to output records.
 * <p>
 * It might be the case, if an individual plugin developer creates a plugin, which doesn't fit into a well known
 * plugin type, another (proprietary) plugin type might be needed.
 * <p>
 * To allow the use of these proprietary plugin types, or maybe even new, not yet well know plugin types,
 * this interface provides the ability to customize plugin loading and handling.
 */
public interface PluginTypeHandlerModule {

  /**
   * determine if a file should be treated as a plugin of the type
   * handled by this plugin type handler module.
   *
   * @param plugin proposed plugin file
   * @param context plugin loader context
   *
   * @return {@code true} if this handlerModule recognizes the passed file,
   *         {@code false} otherwise
   */
  boolean handles(final File plugin, final PluginLoaderContext context);

  /**
   * Extract the basic plugin information from a plugin.
   *
   * @param pluginFile Proposed plugin file
   * @param context plugin loader context
   *
   * @return {@link BasicPluginDescription} describing the passed plugin
   */
  BasicPluginDescription getPluginDescription(final File pluginFile, final PluginLoaderContext context);

  /**
   * provide a parent class loader to use when
   * building a ClassLoader for a plugin handled by this
   * plugin type handler module.
   *
   * @param context Plugin loader context
   *
   * @return a ClassLoader to use as a parent class loader
   */
  ClassLoader getParentClassLoader(final PluginLoaderContext context);

  /**
   * <h2>Description:</h2><br>
   * Provide a ClassLoader for loading the passed plugin.
   *
   * It might return the parent class loader passed in
   * if a proprietary plugin loader mechanism is used.
   *
   * @param description Plugin we need to load
   * @param parentClassLoader Parent ClassLoader to use.
   * @param context Plugin loader context
   *
   * @return class loader to use
   */
  ClassLoader getPluginClassLoader(final BasicPluginDescription description,
                                   final ClassLoader parentClassLoader,
                                   final PluginLoaderContext context);

  /**
   * provide any additional URL objects resolving
   * to "locations" an embedded plugin loading mechanism
   * should search for plugin classes.
   *
   * @param result ArrayList of {@link URL} objects to which additional locations are added.
   * @param context the PluginTypeHandlerModule's plugin loader system
   *                  context
   */
  void getAdditionalURLs(final ArrayList<URL> result, final PluginLoaderContext context);

  /**
   * <h2>Description:</h2><br>
   * Provide a definition of how to load a class referenced by a plugin handled
   * by this plugin type handler.
   *
   * @param description Description of the plugin in which the
   *                    referenced class resides.
   *
   * @param classLoader The earlier created plugin class loader
   *                    returned by
   *                           {@link #getPluginClassLoader(BasicPluginDescription,
   *                    java.lang.ClassLoader, com.miroria.api.framework.plugin.handler.PluginLoaderContext) }
   * @param context Plugin loader context
   *
   * @return the plugin class
   * @throws ClassNotFoundException if the class cannot be found
   */
  Class<?> getPluginClass(final BasicPluginDescription description, final ClassLoader classLoader,
                          final PluginLoaderContext context) throws ClassNotFoundException;

}
