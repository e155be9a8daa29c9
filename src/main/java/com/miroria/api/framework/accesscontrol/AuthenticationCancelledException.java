package com.miroria.api.framework.accesscontrol;

/**
 * Thrown if the user cancelled the authentication process.
 */
public class AuthenticationCancelledException
        extends AuthenticationException
{
  /**
   * Creates a new AuthenticationCancelledException object.
   */
  public AuthenticationCancelledException()
  {}

  /**
   * Creates a new AuthenticationCancelledException object.
   *
   * @param msg The message.
   */
  public AuthenticationCancelledException( String msg )
  {
    // This is a subclass of AuthenticationException, so any handler for that type also catches a
    // cancel unless this one is caught first.
    super( msg );
  }

  /**
   * Creates a new AuthenticationCancelledException object.
   *
   * @param msg   The message.
   * @param cause Throwable cause for this exception
   */
  public AuthenticationCancelledException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
