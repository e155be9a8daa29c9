/*
 * Authentication callback that, once a session is authenticated, calls back into the validation
 * dialog so that it runs applyValidation.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.accesscontrol.AbstractAuthenticationSession;

class AuthenticatedSessionHandler2 extends AbstractAuthenticationSession
{
    final ValidationDialog dialog;

    AuthenticatedSessionHandler2 (ValidationDialog p)
    { this.dialog = p; }

    @Override
    public void authenticatedSession()
    { dialog.applyValidation(); }
}
