package com.miroria.api.framework.accesscontrol;

public class AuthenticationException
        extends Exception
{
  /**
   * The error code of this exception. Each instance holds its own value.
   */
  public int errorCode;

  /**
   * Creates a new AuthenticationException object.
   */
  public AuthenticationException()
  {}

  /**
   * Creates a new AuthenticationException object.
   *
   * @param msg The message.
   */
  public AuthenticationException( String msg )
  {
    super( msg );
  }

  /**
   * Creates a new AuthenticationException object.
   *
   * @param cause Throwable cause for this exception
   */
  public AuthenticationException( Throwable cause )
  {
    super( cause );
  }

  /**
   * Creates a new AuthenticationException object.
   *
   * @param msg   The message.
   * @param cause the root Throwable
   */
  public AuthenticationException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
