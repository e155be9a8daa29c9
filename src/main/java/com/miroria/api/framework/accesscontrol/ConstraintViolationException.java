package com.miroria.api.framework.accesscontrol;

/**
 * Thrown if the authentication provider does not meet this constraint.
 */
public class ConstraintViolationException
        extends AuthenticationException
{
  /**
   * Creates a new ConstraintViolationException object.
   */
  public ConstraintViolationException()
  {}

  /**
   * Creates a new ConstraintViolationException object.
   *
   * @param message it's content
   */
  public ConstraintViolationException( String message )
  {
    // As the providers declare it, this is thrown when a group still has users on delete or
    // update, or when a new group's name already exists.
    super( message );
  }

  /**
   * Creates a new ConstraintViolationException object.
   *
   * @param message it's content
   * @param cause   Throwable cause for this exception
   */
  public ConstraintViolationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
