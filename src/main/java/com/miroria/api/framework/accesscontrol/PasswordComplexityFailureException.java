package com.miroria.api.framework.accesscontrol;

/**
 * This extends InvalidPasswordException, so changePassword callers catching that type also receive
 * this one. Catch it first to report complexity failures separately.
 */
public class PasswordComplexityFailureException
        extends InvalidPasswordException
{
  /**
   * Creates a new PasswordComplexityFailureException object.
   */
  public PasswordComplexityFailureException()
  {}

  /**
   * Creates a new PasswordComplexityFailureException object.
   *
   * @param msg The message.
   */
  public PasswordComplexityFailureException( String msg )
  {
    super( msg );
  }

  /**
   * Creates a new PasswordComplexityFailureException object.
   *
   * @param msg   The message.
   * @param cause Throwable cause for this exception
   */
  public PasswordComplexityFailureException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
