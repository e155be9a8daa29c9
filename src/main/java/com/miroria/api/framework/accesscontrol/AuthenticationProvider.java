package com.miroria.api.framework.accesscontrol;

import java.util.ArrayList;
import java.util.Date;

/**
 * <p> Provides ALL functions to modify and create users, groups etc
 */
public interface AuthenticationProvider
{
  /**
   * Initialise the authentication provider...
   */
  void initialise();

  /**
   * Uninitialise the authentication provider.
   */
  void uninitialise();

  /**
   * Disconnects this provider - called when the connection is being closed.
   */
  public void disconnectAuthenticationProvider();

  /**
   * Suspend the current user so that they cant log in.
   *
   * @param user contains the user to suspend
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if suspension fails for any other reason
   */
  public void suspendUserSession( UserAccountInfo user )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Closes a user session - dissociates the session object from the user account.
   *
   * @param user contains the user to close
   */
  public void closeUserSession( UserAccountInfo user );

  /**
   * Resumes the session of a user.
   *
   * @param user contains the user to (un)suspend
   */
  public boolean resumeSession( UserAccountInfo user );

  /**
   * Attempts to start a user's session.  Two different login methods are available.
   * A user name can be entered with a password or the credentials can be already
   * supplied.
   *
   * @param userAccount the user account obtained from a
   *                    previous call to getAuthenticationInteractionObject.
   * @throws IncorrectCredentialsException if account info is not correct.
   */
  UserAccountInfo startUserSession( AuthenticationInteractionObject userAccount ) throws IncorrectCredentialsException;

  /**
   * Attempts to start a user's session.  Two different login methods are available.
   * A user name can be entered with a password or the credentials can be already
   * supplied.
   *
   * @param userName contains the user name.
   * @param password contains the unencrypted user password
   * @return UserAccountInfo created if successfully, otherwise null.
   * @throws NoSuchUserExistsException     if user entry does not exist.
   * @throws IncorrectCredentialsException if account info is not correct.
   */
  UserAccountInfo startUserSession( String userName, String password )
          throws NoSuchUserExistsException, IncorrectCredentialsException;

  /**
   * Creates a new {@link UserAccountInfo} object that is compatible with the
   * authentication mechanism.
   *
   * @return created object or null if not possible.
   */
  UserAccountInfo createNewAccountInfoObject();

  /**
   * Creates an account info object which can be added to the authentication system
   * with minimal information as follows:
   * <ol>
   * <li>user name
   * <li>password
   * </ol>
   *
   * @param userName the user name of the account.
   * @param password the unencrypted password of the account.
   * @return an object that is applicable to the authentication system.
   */
  UserAccountInfo createNewAccountInfoObject( String userName, byte[] password );

  /**
   * Creates an account info object with the minimum information as
   * required by the authentication system.
   *
   * @param userId       user id of the account.
   * @param userName     the user name of the account.
   * @param password     the unencrypted password of the account.
   * @param userGroup    group user belongs to.
   * @param suspended    user account status.
   * @param lastLogin    the last login date/time.
   * @param emailAddress string containing email info.
   * @param departments  department(s) list.
   * @param comments     info for the account (eg address).
   * @return an object that is applicable to the authentication system.
   */
  UserAccountInfo createNewAccountInfoObject( int userId, String userName, byte[] password, int userGroup,
                                              boolean suspended, Date lastLogin, String emailAddress,
                                              String departments, String comments );

  /**
   * Returns the default user authentication interaction object that
   * collects the user name and password that is compatible with the
   * authentication mechanism.
   * <p/>
   * The default is to create a new interaction for the default user at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getDefaultAuthenticationObject();

  /**
   * Returns a Critical Manditory user auth interaction object that collects the
   * user name and password.  The username needs to match one created during
   * initialisation of the authentication mechanism.
   * <p/>
   * The default is to create a new interaction at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getCriticalManditoryUserAuthenticationObject();

  /**
   * Returns a Critical Manditory user auth interaction object that collects the
   * user name and password.  The username needs to match one created during
   * initialisation of the authentication mechanism.
   * <p/>
   * The default is to create a new interaction at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getCriticalManditoryUserAuthenticationObject( String userName, String password );

  /**
   * Returns the default user authentication interaction object that
   * collects the user name and password that is compatible with the
   * authentication mechanism.
   * <p/>
   * The default is to create a new interaction at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @param userName the user name to pre-fill within the interaction.
   * @param password the user password to pre-fill within the interaction.
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getAuthenticationInteractionObject( String userName, String password );

  /**
   * Returns the logged in user's authentication interaction object that
   * collects the user name and password that is compatible with the
   * authentication mechanism.
   * <p/>
   * The default is to create a new interaction at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @param userName    the user name to pre-fill within the interaction.
   * @param password    the user password to pre-fill within the interaction.
   * @param userAccount contains existing user account details.
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getUserAuthenticationInteractionObject( String userName, String password,
                                                                          UserAccountInfo userAccount );

  /**
   * Returns the logged in user's authentication interaction object that
   * collects the user name and password that is compatible with the
   * authentication mechanism.
   * <p/>
   * The default is to create a new interaction at runtime and
   * with default authentication details
   * <pre>
   *     e.g.        username:
   *                 password:
   * </pre>
   *
   * @param userName the user name to pre-fill within the interaction.
   * @param password the user password to pre-fill within the interaction.
   * @return created object or null if not possible.
   */
  AuthenticationInteractionObject getAuthenticationInteractionObject( String userName, String password,
                                                                      UserListFilter userFilter );

  /**
   * Create a new authentication system user.
   *
   * @param account account to add
   * @throws AuthenticationMethodNotSupportedException
   *                               if authentication method is not supported.
   * @throws DuplicateUserException if user already exists.
   * @throws AuthenticationException if add fails for any other reason
   */
  void addNewAuthSystemUser( UserAccountInfo account ) throws DuplicateUserException, AuthenticationException;

  /**
   * Create a new Miroria system user entry.
   *
   * @param account contains account details.
   * @throws AuthenticationMethodNotSupportedException
   *                               if authentication method is not supported.
   * @throws DuplicateUserException if user already exists.
   * @throws AuthenticationException if add fails for any other reason
   */
  void addNewMiroriaUserEntry( UserAccountInfo account ) throws DuplicateUserException,
          AuthenticationException;

  /**
   * Determines if users can be added to the authentication provider...
   *
   * @return true if users can be added, false if not.
   */
  public boolean canAddAuthSystemUser();

  /**
   * Enquires whether the module supports the editing of information for a user
   * that is maintained by the authentication system. eg first name, last name can
   * be modified for an NT user as an example.
   *
   * @return true if the user name and comments fields can be modified by the
   *         module. False if user information cannot be edited for this
   *         authentication system.
   */
  boolean canEditUserDetails();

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
   * Removes a user from the Database.  This is an Miroria specific operation and
   * is not compatible with the external authentication system.
   *
   * @param userId contains the user id to delete.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException if delete fails
   */
  void deleteUser( int userId ) throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Deletes a group from the authentication system.
   *
   * @param groupId the id of the group.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws ConstraintViolationException              if there are still users within the group.
   * @throws AuthenticationException                   if delete fails for any other reason
   */
  void deleteGroup( int groupId )
          throws AuthenticationMethodNotSupportedException, ConstraintViolationException, AuthenticationException;

  /**
   * Updates a group information within the authentication system.
   *
   * @param groupId   the id of the group.
   * @param groupInfo the info to update.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws ConstraintViolationException              if the group still has users
   * @throws AuthenticationException                   if update fails for any other reason
   */
  void updateGroup( int groupId, GroupData groupInfo )
          throws AuthenticationMethodNotSupportedException, ConstraintViolationException, AuthenticationException;

  /**
   * Creates a new group entry within the authentication system.
   *
   * @param groupInfo the info to use.
   * @return the group Id.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws ConstraintViolationException              if a group with the same name already exists.
   * @throws AuthenticationException                   if groups cannot be created
   */
  int createNewGroup( GroupData groupInfo )
          throws AuthenticationMethodNotSupportedException, ConstraintViolationException, AuthenticationException;

  /**
   * Retrieves the groups within the authentication system.
   *
   * @param groups the array of groups
   */
  void getAuthGroups( ArrayList<GroupDataEx> groups );

  /**
   * Determines if a group has any users.
   */
  public boolean existsUsersOfGroup( int groupId ) throws AuthenticationException;

  /**
   * Retrieves the users from the authentication system filtered by group.
   *
   * @param group       the group type.
   * @param activeUsers displays only active users if true.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  ArrayList<UserAccountInfo> getActiveUsers( int group, boolean activeUsers ) throws AuthenticationException;

  /**
   * Retrieves the users from the authentication system.
   *
   * @param activeUsers displays only active users if true.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  ArrayList<UserAccountInfo> getUsers( boolean activeUsers ) throws AuthenticationException;

  /**
   * Retrieves the users from the authentication system filtered by group.
   *
   * @param groupId the group type.
   * @param filter  the user filter.
   * @return list of users according to filter.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if enumeration fails
   */
  ArrayList<UserAccountInfo> getUsersByGroup( int groupId, boolean filter ) throws AuthenticationException;

  /**
   * Updates the user information.
   *
   * @param ii_userAccount account info containing new user info.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported
   * @throws AuthenticationException                   if update fails for any other reason
   */
  void updateUserDetails( UserAccountInfo ii_userAccount )
          throws AuthenticationMethodNotSupportedException, AuthenticationException;

  /**
   * Determines whether a user's password has expired.
   *
   * @param account contains the user name.
   * @return true if password has expired, false if not.
   */
  public boolean hasPasswordExpired( UserAccountInfo account );

  /**
   * Updates the users password.
   *
   * @param account    contains the account info.
   * @param ii_newPass is the new password.
   * @throws AuthenticationMethodNotSupportedException if authentication method is not supported.
   * @throws InvalidPasswordException                  if password doesnt meet requirements (min length, previous passwords etc)
   * @throws AuthenticationException                   if change failed for any other reason
   */
  public void changePassword( UserAccountInfo account, String ii_newPass )
          throws AuthenticationMethodNotSupportedException, InvalidPasswordException, AuthenticationException;

  /**
   * Performs any additional checking needed after authentication.
   * When this function is called, the user account has been verified
   * successfully but additional checking needs to be performed. eg expired
   * password, passwords don't match etc.., suspended account etc.
   *
   * @param account contains the user info
   * @return true if additional checks okay, false if not.
   */
  public boolean check( UserAccountInfo account );

  /**
   * Performs any required pre-authentication checking.  This is normally run
   * before a user is being forced to change their password or nothing has been
   * entered as the username or password.
   * It enables information to be automatically entered if possible and avoid
   * the user being forced to enter them all.
   *
   * @param authObj contains the auth interaction object.
   * @return the users auth object.
   * @throws AuthenticationCancelledException - if authentication should be cancelled
   */
  UserAccountInfo authenticate( AuthenticationInteractionObject authObj ) throws AuthenticationCancelledException;

  /**
   * Retrieves the groups within the authentication system.
   *
   * @param groupId id of the group
   * @return the group info.
   */
  GroupDataEx getUserGroupInfo( int groupId );

}
