package com.miroria.api.framework.plugin.plugnplay_module;

import com.miroria.api.framework.accesscontrol.AccessControlProvider;
import com.miroria.api.framework.accesscontrol.AuthenticationProvider;
import com.miroria.api.framework.accesscontrol.AuthorizationProvider;
import com.miroria.api.framework.plugin.PluginDescription;

/**
 * Interface to plugins providing authentication and authorization.
 */
public interface PlugAndPlayAccessModule extends PlugAndPlayModule, AccessControlProvider {

  /**
   * Provide access to an AuthorizationProvider handling read OR write
   * access checks as well as document type creation requests.
   */
  @Override
  AuthorizationProvider getAuthorizationProvider();

  /**
   * Provide access to the AuthenticationProvider
   */
  @Override
  AuthenticationProvider getAuthenticationProvider();

  @Override
  String getPluginName();

  @Override
  String getPluginShortDescription();

  @Override
  String getId();

  @Override
  String getVersion();

  @Override
  void setDescription(PluginDescription description);
}
