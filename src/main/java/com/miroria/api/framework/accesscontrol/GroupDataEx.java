package com.miroria.api.framework.accesscontrol;

/**
 * Exposed the group information.
 */
public interface GroupDataEx
        extends GroupData
{
  /**
   * Retrieve the group id.
   *
   * @return the id.
   */
  public int getGroupId();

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
