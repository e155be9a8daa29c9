package com.miroria.api.framework.accesscontrol;

/** The password may not be used as it is: its type says why. */
public class ExpiredPasswordException extends AuthenticationException
{
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        PASSWORD_HAS_EXPIRED, PASSWORD_RESET_REQUIRED, OLD_PASSWORD, CHANGED_PASSWORD, CURRENT_PASSWORD
    }

    private final Type type;

    public ExpiredPasswordException( Type type, String msg )
    {
        super( msg );
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }
}
