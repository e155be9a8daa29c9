package com.miroria.api.framework.accesscontrol;

/**
 * Thrown if the user id is already in use.
 */
public class DuplicateUserException
        extends AuthenticationException
{
  /**
   * Creates a new DuplicateUserException object.
   */
  public DuplicateUserException()
  {}

  /**
   * Creates a new DuplicateUserException object.
   *
   * @param msg The message.
   */
  public DuplicateUserException( String msg )
  {
    super( msg );
  }

  /**
   * Creates a new DuplicateUserException object.
   *
   * @param cause Throwable cause for this exception
   */
  public DuplicateUserException( Throwable cause )
  {
    // Throwable sets the message to cause.toString(), or to null when the cause is null. So
    // getMessage shows the wrapped error's text.
    super( cause );
  }

  /**
   * Creates a new DuplicateUserException object.
   *
   * @param msg   The message.
   * @param cause the root Throwable
   */
  public DuplicateUserException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
