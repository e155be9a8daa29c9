package com.miroria.api.framework.accesscontrol;

/**
 * Thrown if the password is incorrect.
 */
public class IncorrectCredentialsException
        extends AuthenticationException
{
  /**
   * Creates a new IncorrectCredentialsException object.
   */
  public IncorrectCredentialsException()
  {}

  /**
   * Creates a new IncorrectCredentialsException object.
   *
   * @param msg The message.
   */
  public IncorrectCredentialsException( String msg )
  {
    // This is also the parent of NoSuchUserExistsException, so catching this type also handles an
    // unknown user name.
    super( msg );
  }

  /**
   * Creates a new IncorrectCredentialsException object.
   *
   * @param message it's content
   * @param cause   Throwable cause for this exception
   */
  public IncorrectCredentialsException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
