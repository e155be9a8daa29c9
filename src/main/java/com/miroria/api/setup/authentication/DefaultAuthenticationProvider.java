/*
 * Signs users in against an authentication source and forwards user and group maintenance to it.
 * Every sign-in path ends in verify. verify looks the name up with find, rejects a missing,
 * suspended or mismatching account, records the sign-in and returns the stored account. Passwords
 * are compared as SHA-256 digests made by Password. The set of suspended session ids is held in
 * memory only, apart from the suspended flag on stored accounts, and uninitialise empties it.
 */
package com.miroria.api.setup.authentication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import com.miroria.api.framework.accesscontrol.AuthenticationCancelledException;
import com.miroria.api.framework.accesscontrol.AuthenticationException;
import com.miroria.api.framework.accesscontrol.AuthenticationExitStatus;
import com.miroria.api.framework.accesscontrol.AuthenticationInteractionObject;
import com.miroria.api.framework.accesscontrol.AuthenticationProvider;
import com.miroria.api.framework.accesscontrol.AuthenticationSource;
import com.miroria.api.framework.accesscontrol.ConstraintViolationException;
import com.miroria.api.framework.accesscontrol.DuplicateUserException;
import com.miroria.api.framework.accesscontrol.GroupData;
import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.framework.accesscontrol.IncorrectCredentialsException;
import com.miroria.api.framework.accesscontrol.InvalidPasswordException;
import com.miroria.api.framework.accesscontrol.NoSuchUserExistsException;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.accesscontrol.UserListFilter;
import com.miroria.api.setup.Password;
import com.miroria.api.utils.AGlobal;

/**
 * The program's own sign-in: users and groups from an {@link AuthenticationSource} (by default
 * the program's database), passwords compared in their encrypted form, the sign-in dialog
 * {@link Login}.
 */
public class DefaultAuthenticationProvider implements AuthenticationProvider {

    private final AuthenticationSource source;

    /** the users whose sessions are suspended */
    private final Set<Integer> suspended = new HashSet<Integer>();

    public DefaultAuthenticationProvider(AuthenticationSource source) {
        this.source = source;
    }

    public void initialise() {
    }

    public void uninitialise() {
        // Forgets every suspended session without calling the source.
        suspended.clear();
    }

    public void disconnectAuthenticationProvider() {
        uninitialise();
    }

    public void suspendUserSession(UserAccountInfo user) {
        suspended.add(user.getUserId());
    }

    public void closeUserSession(UserAccountInfo user) {
        if (user != null) suspended.remove(user.getUserId());
    }

    public boolean resumeSession(UserAccountInfo user) {
        // True only when the user's session was suspended here, which this call then ends.
        return suspended.remove(user.getUserId());
    }

    /** The stored account of the name, or null. */
    private UserAccountInfo find(String userName) {
        try {
            // The first account the source returns for the name is used. Any exception from the
            // source is read as no such user.
            ArrayList<UserAccountInfo> list = source.getUserAuthInfo(userName);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stored account of the entered details when the password matches and the user is not suspended. */
    private UserAccountInfo verify(UserAccountInfo entered) {
        if (entered == null) return null;
        UserAccountInfo stored = find(entered.getUserName());
        // Only the stored suspended flag is checked here, not the set of suspended sessions. The
        // entered password must already be a digest.
        if (stored == null || stored.isSuspended() || !Arrays.equals(stored.getUserPwd(), entered.getUserPwd())) {
            return null;
        }
        try {
            // A failure to record the sign-in is ignored. The stored account is still returned,
            // which gives the caller its id and group rather than the entered details.
            source.userLogIn(stored);
        } catch (AuthenticationException e) {
            // the sign-in time is not essential
        }
        return stored;
    }

    public UserAccountInfo startUserSession(AuthenticationInteractionObject userAccount)
            throws IncorrectCredentialsException {
        // The exit status is not checked here: whatever details the dialog holds are verified, and
        // failing details, null included, end in IncorrectCredentialsException.
        userAccount.setVisible(true);
        UserAccountInfo user = verify(userAccount.getLoginDetails());
        if (user == null) throw new IncorrectCredentialsException(userAccount.getEnteredUserName());
        return user;
    }

    public UserAccountInfo startUserSession(String userName, String password)
            throws NoSuchUserExistsException, IncorrectCredentialsException {
        // Looking the name up first tells an unknown user apart from a wrong password. An unknown
        // name throws NoSuchUserExistsException, while a known one with a wrong password throws
        // IncorrectCredentialsException. The name is then looked up again inside verify.
        if (find(userName) == null) throw new NoSuchUserExistsException(userName);
        // The plain password is hashed so it can be compared with the stored digest.
        UserAccountInfo user = verify(createNewAccountInfoObject(userName, new Password().encrypt(password)));
        if (user == null) throw new IncorrectCredentialsException(userName);
        return user;
    }

    public UserAccountInfo createNewAccountInfoObject() {
        return new UserAuthenticationInfo(null, null);
    }

    public UserAccountInfo createNewAccountInfoObject(String userName, byte[] password) {
        return new UserAuthenticationInfo(userName, password);
    }

    public UserAccountInfo createNewAccountInfoObject(int userId, String userName, byte[] password, int userGroup,
            boolean suspended, Date lastLogin, String emailAddress, String departments, String comments) {
        UserAuthenticationInfo u = new UserAuthenticationInfo(userId, userName, password, userGroup, suspended, null,
                emailAddress, departments, comments);
        // The last sign-in date is set after construction rather than passed to the constructor.
        u.setLastLogin(lastLogin);
        return u;
    }

    public AuthenticationInteractionObject getDefaultAuthenticationObject() {
        return new Login(AGlobal.getFrame(), false);
    }

    public AuthenticationInteractionObject getCriticalManditoryUserAuthenticationObject() {
        // The critical variants pass true where the ordinary ones pass false.
        return new Login(AGlobal.getFrame(), true);
    }

    public AuthenticationInteractionObject getCriticalManditoryUserAuthenticationObject(String text, String title) {
        return new Login(AGlobal.getFrame(), true, text, title);
    }

    public AuthenticationInteractionObject getAuthenticationInteractionObject(String text, String title) {
        return new Login(AGlobal.getFrame(), false, text, title);
    }

    /** A sign-in for the given user only. */
    public AuthenticationInteractionObject getUserAuthenticationInteractionObject(String text, String title,
            UserAccountInfo userAccount) {
        // The Login is given the account's name and the same true flag as the critical variants.
        return new Login(AGlobal.getFrame(), userAccount.getUserName(), true, text, title);
    }

    /** A sign-in whose user must pass the filter. */
    public AuthenticationInteractionObject getAuthenticationInteractionObject(String text, String title,
            final UserListFilter userFilter) {
        return new Login(AGlobal.getFrame(), false, text, title) {
            private static final long serialVersionUID = 1L;

            @Override
            public UserAccountInfo getLoginDetails() {
                UserAccountInfo u = super.getLoginDetails();
                // The filter sees the entered details before they are verified. A rejected user
                // becomes null, which verify treats as a failed sign-in, and a null filter accepts
                // everyone.
                return userFilter == null || userFilter.accept(u) ? u : null;
            }
        };
    }

    /**
     * From here to hasPasswordExpired each call forwards to the source unchanged, and its
     * exceptions pass through. updateUserDetails maps to updateUserRegistrationDetails, and
     * getAuthGroups fills the list it is given.
     */
    public void addNewAuthSystemUser(UserAccountInfo account) throws DuplicateUserException, AuthenticationException {
        source.addNewAuthSystemUser(account);
    }

    public void addNewMiroriaUserEntry(UserAccountInfo account) throws DuplicateUserException, AuthenticationException {
        source.addNewMiroriaUserEntry(account);
    }

    public boolean canAddAuthSystemUser() {
        return source.canAddAuthSystemUser();
    }

    public boolean canEditUserDetails() {
        return source.canEditUserDetails();
    }

    public boolean canDeleteMiroriaUserEntry() {
        return source.canDeleteMiroriaUserEntry();
    }

    public boolean canChangeUserPassword() {
        return source.canChangeUserPassword();
    }

    public void deleteUser(int userId) throws AuthenticationException {
        source.deleteUser(userId);
    }

    public void deleteGroup(int groupId) throws ConstraintViolationException, AuthenticationException {
        source.deleteGroup(groupId);
    }

    public void updateGroup(int groupId, GroupData groupInfo) throws ConstraintViolationException, AuthenticationException {
        source.updateGroup(groupId, groupInfo);
    }

    public int createNewGroup(GroupData groupInfo) throws ConstraintViolationException, AuthenticationException {
        return source.createNewGroup(groupInfo);
    }

    public void getAuthGroups(ArrayList<GroupDataEx> groups) {
        source.getAuthGroups(groups);
    }

    public boolean existsUsersOfGroup(int groupId) throws AuthenticationException {
        return source.existsUsersOfGroup(groupId);
    }

    public ArrayList<UserAccountInfo> getActiveUsers(int group, boolean activeUsers) throws AuthenticationException {
        return source.getActiveUsers(group, activeUsers);
    }

    public ArrayList<UserAccountInfo> getUsers(boolean activeUsers) throws AuthenticationException {
        return source.getUsers(activeUsers);
    }

    public ArrayList<UserAccountInfo> getUsersByGroup(int groupId, boolean filter) throws AuthenticationException {
        return source.getUsersByGroup(groupId, filter);
    }

    public void updateUserDetails(UserAccountInfo account) throws AuthenticationException {
        source.updateUserRegistrationDetails(account);
    }

    public boolean hasPasswordExpired(UserAccountInfo account) {
        return source.hasPasswordExpired(account);
    }

    /**
     * Sets the user's new password; one that the user had before is refused.
     * @throws InvalidPasswordException when the password was used before
     */
    public void changePassword(UserAccountInfo account, String newPassword)
            throws InvalidPasswordException, AuthenticationException {
        byte[] encrypted = new Password().encrypt(newPassword);
        // The new digest is refused if it equals the account's current one or any previous
        // password the source keeps for the user.
        if (Arrays.equals(encrypted, account.getUserPwd())) throw new InvalidPasswordException(account.getUserName());
        for (AuthenticationSource.PreviousPassword p : source.getPreviousPasswords(account.getUserId())) {
            if (Arrays.equals(encrypted, p.getPassword())) throw new InvalidPasswordException(account.getUserName());
        }
        // The source is updated before the account object, so if the source throws, the account
        // keeps its old digest and change date.
        source.updateUserPassword(account.getUserId(), encrypted);
        account.setUserPwd(encrypted);
        account.setPasswordLastChangedDate(new Date());
    }

    /** Whether the account's name and password are those stored. */
    public boolean check(UserAccountInfo account) {
        // Because this goes through verify, a successful check also records a sign-in with the
        // source.
        return verify(account) != null;
    }

    /** Asks for a sign-in; returns the user, or null when the details are wrong. */
    public UserAccountInfo authenticate(AuthenticationInteractionObject authObj) throws AuthenticationCancelledException {
        authObj.setVisible(true);
        // Any exit other than OK counts as cancelled. Otherwise a null result means the details
        // were wrong, which AuthenticationMngr reports as incorrect credentials.
        if (authObj.getExitStatus() != AuthenticationExitStatus.EXIT_OK) throw new AuthenticationCancelledException();
        return verify(authObj.getLoginDetails());
    }

    public GroupDataEx getUserGroupInfo(int groupId) {
        return source.getUserGroupInfo(groupId);
    }
}
