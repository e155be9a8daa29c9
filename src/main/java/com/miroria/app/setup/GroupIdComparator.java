/*
 * Orders group records by ascending numeric group id, returning -1, 0 or 1; for example, ids 3 and
 * 7 give -1, and ids 7 and 3 give 1.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.GroupDataEx;

import java.util.Comparator;

class GroupIdComparator
    implements Comparator<GroupDataEx> {
  final UserListPanel userListPanel;

  GroupIdComparator(UserListPanel panel) {
    userListPanel = panel;
  }

  public int compare(GroupDataEx o1, GroupDataEx o2) {
    int val1 = o1.getGroupId();
    int val2 = o2.getGroupId();
    if ((val1 < val2)) {
      return -1;
    }
    val1 = o1.getGroupId();
    val2 = o2.getGroupId();
    if (val1 == val2) {
      return 0;
    }
    return 1;
  }
}
