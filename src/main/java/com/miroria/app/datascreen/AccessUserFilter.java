package com.miroria.app.datascreen;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.accesscontrol.UserListFilter;
import com.miroria.api.utils.AGlobal;

/**
 * Accepts only users that have the required access right.
 */

class AccessUserFilter implements UserListFilter
  {
    final ValidationDialog owner;

    /** Creates an instance. */

    AccessUserFilter (ValidationDialog owner)
    {
        this.owner = owner;
    }

  /** Accepts the user. */

  public boolean accept (UserAccountInfo userInfo)
    {
    return AGlobal.getAuthorizationProvider().checkAccess (
      userInfo,
      22);
    }
  }
