package com.miroria.api.framework.accesscontrol;

/**
 * The filter used for returning the user lists.
 *
 */
public interface UserListFilter
{
  /**
   * Determines if the current user will be accepted within the list.
   *
   * @param account the user info.
   * @return true if accepted, false otherwise.
   */
  boolean accept( UserAccountInfo account );
}
