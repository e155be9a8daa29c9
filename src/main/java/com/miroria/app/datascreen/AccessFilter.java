/*
 * Filters user accounts for a user list, accepting each one for which the global authorization
 * provider's checkAccess returns true when given the account and the fixed code 22.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.accesscontrol.UserListFilter;
import com.miroria.api.utils.AGlobal;

class AccessFilter implements UserListFilter
{
  AccessFilter(QuickValidateDialog owner) {this.owner=owner;}
  public boolean accept(UserAccountInfo accountInfo)
  {
    return AGlobal.getAuthorizationProvider().checkAccess(accountInfo,22);
  }
  final QuickValidateDialog owner;
}
