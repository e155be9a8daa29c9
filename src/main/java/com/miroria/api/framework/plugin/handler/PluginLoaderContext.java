package com.miroria.api.framework.plugin.handler;

import com.miroria.api.utils.VersionNumber;

import java.util.HashSet;

/**
 * Interface for the context object passed into a
 * {@link PluginTypeHandlerModule}. Host system specific types are not used
 * as they would create an implicit dependency on host application specific types.
 */
public interface PluginLoaderContext {

  /**
   * @return  the name of the registering application
   */
  String getNameOfRegisteringApplication();

  /**
   * @return  the version number of the registering application
   */
  VersionNumber getApplicationVersionInformation();

  /**
   * @return  the class loader of the registering application
   */
  ClassLoader getClassLoader();

  /**
   * @return  the plugin types this plugin loader context is interested in
   */
  HashSet<String> getApplicablePluginTypes();

}
