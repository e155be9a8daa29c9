package com.miroria.api.framework.accesscontrol;

/**
 * <p> Provides ALL functions to grant the access to the user for ILL resources
 */
public interface AuthorizationProvider
{
  /**
   * Attempts to initalise the authorisation provider.
   */
  void initialise();

  /**
   * Uninitialises the authorisation provider.
   */
  void uninitialise();

  /**
   * Returns the last reason why access was denied.
   *
   * @return the array containing first the class name and it's description in the second element.
   */
  public String[] getLastAccessMessage();

  /**
   * Determines if the user has rights to access an object.
   *
   * @param userInfo   the user
   * @param permission the permission to check
   * @return true if the user is granted to do so
   */
  public boolean checkAccess( UserAccountInfo userInfo, int permission );

  /**
   * Determines if the user has rights to access an object.
   *
   * @param userInfo    the user
   * @param permissions the permissions to check
   * @return true if the user is granted to do so
   */
  public boolean checkAccess( UserAccountInfo userInfo, int[] permissions );

  /**
   * Determines if the user has rights to access an object.
   *
   * @param userInfo   the user
   * @param permission the permission to check
   * @return true if the user is granted to do so
   */
  public boolean checkAccess( UserAccountInfo userInfo, String permission );

  /**
   * Determines if the user has rights to access an object.
   *
   * @param userInfo    the user
   * @param permissions the permissions to check
   * @return true if the user is granted to do so
   */
  public boolean checkAccess( UserAccountInfo userInfo, String[] permissions );
}
