/*
 * Gives authentication sessions a default failure callback that does nothing.
 */
package com.miroria.api.framework.accesscontrol;

abstract public class AbstractAuthenticationSession implements AuthenticationSession
{

    /**
     * Subclasses override this only if they must react to a failure.
     */
    public void authenticationFailed( AuthenticatedSessionFailure type )
    {
    }


}
