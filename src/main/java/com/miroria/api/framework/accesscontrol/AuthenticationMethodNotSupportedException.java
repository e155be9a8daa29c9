package com.miroria.api.framework.accesscontrol;

/**
 * The provider methods also declare the base AuthenticationException, so catch this type first to
 * tell unsupported operations apart from other failures.
 */
public class AuthenticationMethodNotSupportedException
        extends AuthenticationException
{
  /**
   * Creates a new AuthenticationMethodNotSupportedException object.
   */
  public AuthenticationMethodNotSupportedException()
  {}

  /**
   * Creates a new AuthenticationMethodNotSupportedException object.
   *
   * @param msg the message.
   */
  public AuthenticationMethodNotSupportedException( String msg )
  {
    super( msg );
  }

  /**
   * Creates a new AuthenticationMethodNotSupportedException object.
   *
   * @param msg   the message.
   * @param cause Throwable cause for this exception
   */
  public AuthenticationMethodNotSupportedException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
