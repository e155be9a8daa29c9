/*
 * Filters a user list by asking the global authorization provider whether each account passes
 * checkAccess with the fixed code 22. Accounts it refuses are left out.
 */
package com.miroria.api.print.framework.preview;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.accesscontrol.UserListFilter;
import com.miroria.api.utils.AGlobal;

/**
 * Accepts only the users that pass the authorization provider's access check.
 */
class PrintPreviewUserFilter implements UserListFilter {

    final PFAbstractPreview.PFPrintPreviewToolBar toolBar;

    PrintPreviewUserFilter(PFAbstractPreview.PFPrintPreviewToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public boolean accept(UserAccountInfo uai) {
        // The provider is fetched from AGlobal on each call, so a provider change affects later
        // checks.
        return AGlobal.getAuthorizationProvider().checkAccess(uai, 22);
    }
}
