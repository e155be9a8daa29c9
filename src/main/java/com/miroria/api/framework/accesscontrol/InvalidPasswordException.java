package com.miroria.api.framework.accesscontrol;

/**
 * Thrown if the user new password does not meet the restrictions.
 */
public class InvalidPasswordException
        extends AuthenticationException
{
  /**
   * Creates a new InvalidPasswordException object.
   */
  public InvalidPasswordException()
  {}

  /**
   * Creates a new InvalidPasswordException object.
   *
   * @param msg The message.
   */
  public InvalidPasswordException( String msg )
  {
    // This is the parent of PasswordComplexityFailureException, so a catch of this type also takes
    // complexity failures. Catch the subclass first to tell them apart.
    super( msg );
  }

  /**
   * Creates a new InvalidPasswordException object.
   *
   * @param msg   The message.
   * @param cause Throwable cause for this exception
   */
  public InvalidPasswordException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
