package com.miroria.api.framework.accesscontrol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interface for classes that provide authentication.
 */
public interface AuthenticationSource
{

  /**
   * Internal class for storing previous passwords
   */
  public static class PreviousPassword
  {
    /**
     * This is one entry of a user's password history, as returned by getPreviousPasswords. That
     * list must be ordered most recent first and must be empty, not null, when there is no
     * history. As a member of an interface, this class is implicitly public and static, so it can
     * be created without any AuthenticationSource instance. The bytes are kept in whatever form
     * the source supplied. Compare them with java.util.Arrays.equals, because == and equals on
     * arrays only test identity.
     */
    private byte[] password;
    /**
     * This is when the recorded password was changed. Nothing here checks that the list is ordered
     * by this date, so the source must build getPreviousPasswords most recent first itself.
     */
    private Date changed;

    /**
     * Constructor
     */
    public PreviousPassword( byte[] password, Date changed )
    {
      // Both references are stored as given, with no copy and no null check. A caller that later
      // changes the array or the Date changes this entry too, and a null is kept and returned as
      // null.
      this.password = password;
      // The fields are not final, but there is no setter. After construction, an entry can only
      // change through the shared array and Date objects.
      this.changed = changed;
    }

    /**
     * @return the password
     */
    public byte[] getPassword()
    {
      // This returns the stored array itself, not a copy. Writing into it alters the recorded
      // history for every holder of this entry, so clearing the bytes after a comparison also
      // clears them here.
      return password;
    }

    /**
     * @return the changed
     */
    public Date getChanged()
    {
      // This returns the stored Date itself, so calling setTime on it changes the change time
      // recorded in this entry.
      return changed;
    }

    ;
  }

  /**
   * Retrieves the user account information.
   *
   * @param userName account info to retrieve.
   * @return the array containing the user information objects.
   * @throws AuthenticationMethodNotSupportedException - if authentication method is not supported
   */
  public ArrayList<UserAccountInfo> getUserAuthInfo( String userName )
          throws AuthenticationMethodNotSupportedException;

  /**
   * Enquires whether the module supports the editing of information for a user
   * that is maintained by the authentication system. eg first name, last name can
   * be modified for an NT user as an example.
   *
   * @return true if the user name and comments fields can be modified by the
   *         module. False if user information cannot be edited for this
   *         authentication system.
   */
  public boolean canEditUserDetails();

  /**
   * Determines if access control entries (users etc) can be deleted
   *
   * @return true if entry can be deleted, false if not.
   */
  public boolean canDeleteMiroriaUserEntry();

  /**
   * Determines if a user password can be changed
   *
   * @return true if password can be changed, false if not.
   */
  public boolean canChangeUserPassword();

  /**
   * Determines whether a user's password has expired.
   *
   * @param account contains the user name.
   * @return true if password has expired, false if not.
   */
  public boolean hasPasswordExpired( UserAccountInfo account );

  /**
   * Create a new authentication system user.
   *
   * @param account account to add
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws DuplicateUserException                    if user already exists.
   * @throws AuthenticationException                   if add fails for any other reason
   */
  public void addNewAuthSystemUser( UserAccountInfo account )
          throws AuthenticationMethodNotSupportedException, DuplicateUserException, AuthenticationException;

  /**
   * Determines if users can be added to the authentication provider.
   *
   * @return true if users can be added, false if not.
   */
  public boolean canAddAuthSystemUser();

  /**
   * Create a new Miroria system user entry.
   *
   * @param account contains account details.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws DuplicateUserException                    if user already exists.
   * @throws AuthenticationException                   if add fails for any other reason
   */
  public void addNewMiroriaUserEntry( UserAccountInfo account )
          throws AuthenticationMethodNotSupportedException, DuplicateUserException, AuthenticationException;

  /**
   * Updates the users password.
   *
   * @param userId   the user id.
   * @param password the new password.
   * @throws InvalidPasswordException                  if password doesnt meet requirement (min length, prev passwords etc)
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if update fails for any other reason
   */
  public void updateUserPassword( int userId, byte[] password )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Updates the user general information.
   *
   * @param account account info containing new user info.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if update fails for any other reason
   */
  public void updateUserGeneralInfo( UserAccountInfo account )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Updates the user registration information.
   *
   * @param account account info containing new user info.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if update fails for any other reason
   */
  public void updateUserRegistrationDetails( UserAccountInfo account )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Retrieves the users from the authentication system filtered by group.
   *
   * @param groupId     specifies the group Id.
   * @param activeUsers displays only active users if true.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  public ArrayList<UserAccountInfo> getUsersByGroup( int groupId, boolean activeUsers )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Determines if any users exist within a group.
   *
   * @param groupId the group Id.
   * @return true if a user in the group, false if not.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   */
  public boolean existsUsersOfGroup( int groupId ) throws AuthenticationMethodNotSupportedException;

  /**
   * Deletes a group from the authentication system.
   *
   * @param groupId the id of the group.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws ConstraintViolationException              if there are still users within the group.
   * @throws AuthenticationException                   if delete fails for any other reason
   */
  public void deleteGroup( int groupId )
          throws ConstraintViolationException, AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Updates a group information within the authentication system.
   *
   * @param groupId   the id of the group.
   * @param groupInfo the info to update.
   * @throws ConstraintViolationException              if the group still has users
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if update fails for any other reason
   */
  public void updateGroup( int groupId, GroupData groupInfo )
          throws ConstraintViolationException, AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Retrieves the groups within the authentication system.
   *
   * @param groupInfo groups on success.
   */
  public void getAuthGroups( ArrayList<GroupDataEx> groupInfo );

  /**
   * Creates a new group entry within the authentication system.
   *
   * @param groupInfo the info to use.
   * @return the group Id.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws ConstraintViolationException              if a group with the same name already exists.
   * @throws AuthenticationException                   if groups cannot be created
   */
  public int createNewGroup( GroupData groupInfo )
          throws AuthenticationMethodNotSupportedException, ConstraintViolationException, AuthenticationException;

  /**
   * Retrieves the users from the authentication system.
   *
   * @param activeUsers displays only active users if true.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  public ArrayList<UserAccountInfo> getUsers( boolean activeUsers )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Removes a user from the Database.  This is an Miroria specific operation and
   * is not compatible with the external authentication system.
   *
   * @param id the id of the user to delete.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if delete fails for any other reason
   */
  public void deleteUser( int id )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Retrieves the users from the authentication system filtered by group.
   *
   * @param group       the group type.
   * @param activeUsers displays only active users if true.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  public ArrayList<UserAccountInfo> getActiveUsers( int group, boolean activeUsers )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Retrieves the groups within the authentication system.
   *
   * @param groupId id of the group
   * @return the group info.
   */
  public GroupDataEx getUserGroupInfo( int groupId );

  /**
   * @return A list of PreviousPassword objects representing the previous
   * passwords.  The list is empty if there are no previous passwords.
   * The order of the list MUST be order with most recent first.
   */
  List<PreviousPassword> getPreviousPasswords( int userId );

  /**
   * Called when a user logs in.
   */
  public void userLogIn( UserAccountInfo account )
          throws AuthenticationException;
}
