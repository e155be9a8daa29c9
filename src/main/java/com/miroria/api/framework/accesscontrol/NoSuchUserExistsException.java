package com.miroria.api.framework.accesscontrol;

/**
 * This extends IncorrectCredentialsException, so a handler for wrong credentials also catches an
 * unknown user unless this type is caught first.
 */
public class NoSuchUserExistsException
        extends IncorrectCredentialsException
{
  /**
   * Creates a new NoSuchUserExistsException object.
   */
  public NoSuchUserExistsException()
  {}

  /**
   * Creates a new NoSuchUserExistsException object.
   *
   * @param msg The message.
   */
  public NoSuchUserExistsException( String msg )
  {
    super( msg );
  }

  /**
   * Creates a new NoSuchUserExistsException object.
   *
   * @param message it's content
   * @param cause   Throwable cause for this exception
   */
  public NoSuchUserExistsException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
