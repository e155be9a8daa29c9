package com.miroria.api.framework.accesscontrol;

/**
 * Defines an object that is required to interact with the user during
 * authentication
 */
public interface AuthenticationInteractionObject
{
  /**
   * Set object to be visible allowing user to interact with it.
   *
   * @param booleanFlag true if visible, false otherwise.
   */
  public void setVisible( boolean booleanFlag );

  /**
   * Returns the user name that has been entered.
   *
   * @return the user name
   */
  public String getEnteredUserName();

  /**
   * Returns the users current login details.
   *
   * @return the login details
   */
  public UserAccountInfo getLoginDetails();

  /**
   * Returns the exit status of the user interaction.
   *
   * @return the status - commit, cancel etc
   */
  public AuthenticationExitStatus getExitStatus();
}
