package com.miroria.api.framework.accesscontrol;

/**
 * <p> Defines the authentication and authorisation classes.
 */
public interface AccessControlProvider
{
  /**
   * Retrieves the authorisation provider.
   *
   * @return the provider.
   */
  public AuthorizationProvider getAuthorizationProvider();

  /**
   * Retrieves the authentication provider.
   *
   * @return the provider.
   */
  public AuthenticationProvider getAuthenticationProvider();
}
