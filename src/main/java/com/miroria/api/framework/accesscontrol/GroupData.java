package com.miroria.api.framework.accesscontrol;

/**
 * Defines the user group information.
 *
 * @see GroupDataEx
 */
public interface GroupData
{
  /**
   * Retrieves the name of the group.
   *
   * @return the name.
   */
  public String getGroupName();

  /**
   * Retrieves the saved permissions.
   *
   * @return the permissions
   */
  public String getGroupPermissions();

  /**
   * Retrieves the user comments.
   *
   * @return the comment
   */
  public String getGroupComment();
}
