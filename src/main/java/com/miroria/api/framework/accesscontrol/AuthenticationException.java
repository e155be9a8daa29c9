package com.miroria.api.framework.accesscontrol;

public class AuthenticationException
        extends Exception
{
  /**
   * This is static, so one value is shared by every instance and thread. Setting it for one
   * exception changes it for all of them.
   */
  public static int errorCode;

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
