package com.miroria.api.framework.accesscontrol;

/**
 * Receives the outcome of an authentication that a job asks for (for instance before an exam
 * is validated): authenticatedSession when the user is authenticated, authenticationFailed else.
 */
public interface AuthenticationSession
{
    public void authenticatedSession();

    public void authenticationFailed( AuthenticatedSessionFailure type );
}
