package com.miroria.api.framework.accesscontrol;

/** Why an authenticated session was not opened. */
public enum AuthenticatedSessionFailure
{
    CANCELLED, INCORRECT_CREDENTIALS, NOT_AUTHORIZED
}
