/*
 * Immutable user group record that hands back the id, name, permissions text and comment exactly
 * as given to its constructor. The source builds one per row it reads from its group table, and
 * toString returns the name.
 */
package com.miroria.api.setup.authentication;

import com.miroria.api.framework.accesscontrol.GroupDataEx;

/**
 * A user group: its id, name, permissions (XML) and comment.
 */
public class GroupDataImpl implements GroupDataEx {

  private final int groupId;
  private final String groupName;
  private final String permissions;
  private final String comment;

  public GroupDataImpl(int groupId, String groupName, String permissions, String comment) {
    this.groupId = groupId;
    this.groupName = groupName;
    this.permissions = permissions;
    this.comment = comment;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getGroupPermissions() {
    return permissions;
  }

  public String getGroupComment() {
    return comment;
  }

  /**
   * Returns only the name, so a list or combo box showing groups shows their names; a null name
   * yields null.
   */
  public String toString() {
    return groupName;
  }
}
