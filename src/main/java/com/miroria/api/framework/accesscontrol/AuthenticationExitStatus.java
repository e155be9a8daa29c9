package com.miroria.api.framework.accesscontrol;

/** How the user left an authentication dialog. */
public enum AuthenticationExitStatus
{
    EXIT_OK, EXIT_CANCEL
}
