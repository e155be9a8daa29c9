/*
 * Stores user accounts, groups and password history in three SQL tables, reading rows into account
 * and group objects and writing changes back. Each operation gets a connection from the shared
 * schema, builds a parameterised statement through prepare, and either runs a query (users,
 * getAuthGroups, getPreviousPasswords) or goes through update, which commits when auto-commit is
 * off. New ids come from nextId as the column's maximum plus one. Byte-array passwords are turned
 * into hex text on the way in and back into bytes on the way out.
 */
package com.miroria.api.setup.authentication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.miroria.api.framework.accesscontrol.AuthenticationException;
import com.miroria.api.framework.accesscontrol.AuthenticationSource;
import com.miroria.api.framework.accesscontrol.ConstraintViolationException;
import com.miroria.api.framework.accesscontrol.DuplicateUserException;
import com.miroria.api.framework.accesscontrol.GroupData;
import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.TableSchema;

/**
 * The program's users and user groups in its database: tables USER_ACCOUNT, USER_GROUP and
 * USER_PASSWORD_HISTORY, created on first use; passwords (encrypted) are kept as hexadecimal
 * text. Every value goes into the SQL as a parameter.
 */
public class SQLAuthenticationSource extends PreparedStatementHelper implements AuthenticationSource {

    /**
     * PASSWORD is VARCHAR(512) because passwords are stored as two hex digits per byte, so it
     * holds at most 256 bytes.
     */
    private static final TableSchema SCHEMA = new TableSchema(
        "CREATE TABLE USER_ACCOUNT (USER_ID INTEGER NOT NULL PRIMARY KEY, USER_NAME VARCHAR(100) NOT NULL, "
            + "PASSWORD VARCHAR(512), USER_GROUP INTEGER, SUSPENDED SMALLINT, PASSWORD_CHANGED TIMESTAMP, "
            + "LAST_LOGIN TIMESTAMP, EMAIL VARCHAR(200), DEPARTMENTS VARCHAR(500), COMMENTS VARCHAR(1000))",
        "CREATE TABLE USER_GROUP (GROUP_ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(100), "
            + "PERMISSIONS VARCHAR(4000), COMMENTS VARCHAR(1000))",
        "CREATE TABLE USER_PASSWORD_HISTORY (USER_ID INTEGER NOT NULL, PASSWORD VARCHAR(512), CHANGED TIMESTAMP)");

    /**
     * INSERT and SELECT both use this column order, and users() reads the result by position, so
     * reordering it means changing those index reads too.
     */
    private static final String USER_COLUMNS = "USER_ID, USER_NAME, PASSWORD, USER_GROUP, SUSPENDED, PASSWORD_CHANGED, "
            + "EMAIL, DEPARTMENTS, COMMENTS, LAST_LOGIN";

    private static Connection connection() throws SQLException {
        return SCHEMA.connection();
    }

    /**
     * Masking with 0xff keeps negative bytes from sign extending, so byte -1 becomes 255 and is
     * written "ff", always two lowercase digits per byte.
     */
    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /**
     * Reverses hex(): "0aff" gives {10, -1}; an odd trailing digit is dropped because the length
     * is halved with integer division, and null stays null.
     */
    private static byte[] bytes(String hex) {
        if (hex == null) return null;
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * JDBC parameters are 1-based, hence i + 1. Nulls are bound as VARCHAR nulls, byte arrays as
     * hex text, and a plain java.util.Date as a Timestamp with the same milliseconds; everything
     * else goes to setObject.
     */
    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null) ps.setNull(i + 1, java.sql.Types.VARCHAR);
            else if (p instanceof byte[]) ps.setString(i + 1, hex((byte[]) p));
            else if (p instanceof Date && !(p instanceof Timestamp)) ps.setTimestamp(i + 1, new Timestamp(((Date) p).getTime()));
            else ps.setObject(i + 1, p);
        }
        return ps;
    }

    /**
     * The statement is closed before the commit; with auto-commit on, the driver has already
     * committed. Returns the affected row count, and any SQLException becomes an
     * AuthenticationException.
     */
    private static int update(String sql, Object... params) throws AuthenticationException {
        try {
            Connection con = connection();
            int n;
            try (PreparedStatement ps = prepare(con, sql, params)) {
                n = ps.executeUpdate();
            }
            if (!con.getAutoCommit()) con.commit();
            return n;
        } catch (SQLException e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * The where text is placed between the table name and ORDER BY USER_NAME, so an empty string
     * lists every user. A NULL SUSPENDED reads as 0 through getInt and so counts as not suspended.
     */
    private static ArrayList<UserAccountInfo> users(String where, Object... params) throws AuthenticationException {
        ArrayList<UserAccountInfo> list = new ArrayList<UserAccountInfo>();
        try (PreparedStatement ps = prepare(connection(), "SELECT " + USER_COLUMNS + " FROM USER_ACCOUNT " + where
                + " ORDER BY USER_NAME", params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                UserAuthenticationInfo u = new UserAuthenticationInfo(rs.getInt(1), rs.getString(2), bytes(rs.getString(3)),
                        rs.getInt(4), rs.getInt(5) != 0, rs.getTimestamp(6), rs.getString(7), rs.getString(8),
                        rs.getString(9));
                // LAST_LOGIN is the tenth column but is not a constructor argument, so it is set
                // afterwards.
                u.setLastLogin(rs.getTimestamp(10));
                list.add(u);
            }
        } catch (SQLException e) {
            throw new AuthenticationException(e);
        }
        return list;
    }

    /**
     * MAX over an empty table is SQL NULL, which getInt reads as 0, so the first id is 1; with ids
     * 3 and 7 present the next is 8, and gaps are not reused.
     */
    private static int nextId(String table, String column) throws AuthenticationException {
        try (PreparedStatement ps = prepare(connection(), "SELECT MAX(" + column + ") FROM " + table);
                ResultSet rs = ps.executeQuery()) {
            return (rs.next() ? rs.getInt(1) : 0) + 1;
        } catch (SQLException e) {
            throw new AuthenticationException(e);
        }
    }

    public ArrayList<UserAccountInfo> getUserAuthInfo(String userName) {
        // Failures are reported and an empty list returned, so callers cannot tell a database
        // fault from an unknown name.
        try {
            return users("WHERE USER_NAME = ?", userName);
        } catch (AuthenticationException e) {
            ErrorReport.process(e);
            return new ArrayList<UserAccountInfo>();
        }
    }

    public boolean canEditUserDetails() {
        return true;
    }

    public boolean canDeleteMiroriaUserEntry() {
        return true;
    }

    public boolean canChangeUserPassword() {
        return true;
    }

    public boolean canAddAuthSystemUser() {
        return true;
    }

    /** Passwords expire after the days of the setting password.lifespan (never when 0). */
    public boolean hasPasswordExpired(UserAccountInfo account) {
        int days = com.miroria.api.setup.AProperties.getInt("password.lifespan", 0);
        Date changed = account.getPasswordLastChangedDate();
        // The long literal keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
        // beyond int's range.
        return days > 0 && changed != null && changed.getTime() + days * 86400000L < System.currentTimeMillis();
    }

    public void addNewAuthSystemUser(UserAccountInfo account) throws DuplicateUserException, AuthenticationException {
        addNewMiroriaUserEntry(account);
    }

    /** Adds the user with a new id; a name that is taken is refused. */
    public void addNewMiroriaUserEntry(UserAccountInfo account) throws DuplicateUserException, AuthenticationException {
        // The name is matched with SQL equality, so whether "Bob" clashes with "bob" depends on
        // the database's collation.
        if (!users("WHERE USER_NAME = ?", account.getUserName()).isEmpty()) {
            throw new DuplicateUserException(account.getUserName());
        }
        int id = nextId("USER_ACCOUNT", "USER_ID");
        Date now = new Date();
        // PASSWORD_CHANGED starts at the creation time and LAST_LOGIN at NULL until userLogIn
        // runs.
        update("INSERT INTO USER_ACCOUNT (" + USER_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id,
                account.getUserName(), account.getUserPwd(), account.getUserGroup(), account.isSuspended() ? 1 : 0, now,
                account.getEmailAddress(), account.getDepartments(), account.getComments(), null);
        // The caller's account receives its id and change date only after the insert succeeded.
        account.setUserId(id);
        account.setPasswordLastChangedDate(now);
    }

    /** Sets the user's password, keeping the former one in the password history. */
    public void updateUserPassword(int userId, byte[] password) throws AuthenticationException {
        Date now = new Date();
        // The current password and its change time must be archived before the UPDATE below; done
        // the other way round, the history would receive the new password. The two statements run
        // as separate updates.
        update("INSERT INTO USER_PASSWORD_HISTORY (USER_ID, PASSWORD, CHANGED) "
                + "SELECT USER_ID, PASSWORD, PASSWORD_CHANGED FROM USER_ACCOUNT WHERE USER_ID = ?", userId);
        update("UPDATE USER_ACCOUNT SET PASSWORD = ?, PASSWORD_CHANGED = ? WHERE USER_ID = ?", password, now, userId);
    }

    public void updateUserGeneralInfo(UserAccountInfo account) throws AuthenticationException {
        update("UPDATE USER_ACCOUNT SET USER_GROUP = ?, SUSPENDED = ?, EMAIL = ?, DEPARTMENTS = ?, COMMENTS = ? "
                + "WHERE USER_ID = ?", account.getUserGroup(), account.isSuspended() ? 1 : 0, account.getEmailAddress(),
                account.getDepartments(), account.getComments(), account.getUserId());
    }

    public void updateUserRegistrationDetails(UserAccountInfo account) throws AuthenticationException {
        // Renames first, then writes the remaining fields through updateUserGeneralInfo.
        update("UPDATE USER_ACCOUNT SET USER_NAME = ? WHERE USER_ID = ?", account.getUserName(), account.getUserId());
        updateUserGeneralInfo(account);
    }

    public ArrayList<UserAccountInfo> getUsersByGroup(int groupId, boolean activeUsers) throws AuthenticationException {
        // Active means SUSPENDED is NULL or 0, matching how users() reads the flag.
        return activeUsers ? users("WHERE USER_GROUP = ? AND (SUSPENDED IS NULL OR SUSPENDED = 0)", groupId)
                : users("WHERE USER_GROUP = ?", groupId);
    }

    public boolean existsUsersOfGroup(int groupId) {
        try {
            return !users("WHERE USER_GROUP = ?", groupId).isEmpty();
        } catch (AuthenticationException e) {
            ErrorReport.process(e);
            // On a read failure the group is treated as still having users, so deleteGroup refuses
            // rather than deleting.
            return true;
        }
    }

    /** Deletes the group; a group that still has users is refused. */
    public void deleteGroup(int groupId) throws ConstraintViolationException, AuthenticationException {
        if (existsUsersOfGroup(groupId)) throw new ConstraintViolationException(String.valueOf(groupId));
        update("DELETE FROM USER_GROUP WHERE GROUP_ID = ?", groupId);
    }

    public void updateGroup(int groupId, GroupData groupInfo) throws AuthenticationException {
        update("UPDATE USER_GROUP SET NAME = ?, PERMISSIONS = ?, COMMENTS = ? WHERE GROUP_ID = ?",
                groupInfo.getGroupName(), groupInfo.getGroupPermissions(), groupInfo.getGroupComment(), groupId);
    }

    /**
     * Rows are appended to the caller's list without clearing it, ordered by id. A read failure is
     * reported and then thrown as IllegalStateException, which
     * GroupAuthorizationProvider.checkAccess catches to deny access.
     */
    public void getAuthGroups(ArrayList<GroupDataEx> groupInfo) {
        try (PreparedStatement ps = prepare(connection(),
                "SELECT GROUP_ID, NAME, PERMISSIONS, COMMENTS FROM USER_GROUP ORDER BY GROUP_ID");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                groupInfo.add(new GroupDataImpl(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
            }
        } catch (SQLException e) {
            ErrorReport.process(e);
            throw new IllegalStateException(e);
        }
    }

    /** Adds the group with a new id; a name that is taken is refused. */
    public int createNewGroup(GroupData groupInfo) throws ConstraintViolationException, AuthenticationException {
        ArrayList<GroupDataEx> groups = new ArrayList<GroupDataEx>();
        getAuthGroups(groups);
        for (GroupDataEx g : groups) {
            // Names compare ignoring case, so "Admin" is refused when "admin" exists; groups with
            // a null name are skipped.
            if (g.getGroupName() != null && g.getGroupName().equalsIgnoreCase(groupInfo.getGroupName())) {
                throw new ConstraintViolationException(groupInfo.getGroupName());
            }
        }
        int id = nextId("USER_GROUP", "GROUP_ID");
        update("INSERT INTO USER_GROUP (GROUP_ID, NAME, PERMISSIONS, COMMENTS) VALUES (?, ?, ?, ?)", id,
                groupInfo.getGroupName(), groupInfo.getGroupPermissions(), groupInfo.getGroupComment());
        return id;
    }

    public ArrayList<UserAccountInfo> getUsers(boolean activeUsers) throws AuthenticationException {
        return activeUsers ? users("WHERE (SUSPENDED IS NULL OR SUSPENDED = 0)") : users("");
    }

    public void deleteUser(int id) throws AuthenticationException {
        // History rows are removed first so no password history remains for an id whose account is
        // gone.
        update("DELETE FROM USER_PASSWORD_HISTORY WHERE USER_ID = ?", id);
        update("DELETE FROM USER_ACCOUNT WHERE USER_ID = ?", id);
    }

    /** The users of the group (all groups when group is 0 or less); only unsuspended ones when activeUsers. */
    public ArrayList<UserAccountInfo> getActiveUsers(int group, boolean activeUsers) throws AuthenticationException {
        return group > 0 ? getUsersByGroup(group, activeUsers) : getUsers(activeUsers);
    }

    /**
     * Reads every group on each call and scans for the id; null when none matches, and read
     * failures propagate as IllegalStateException.
     */
    public GroupDataEx getUserGroupInfo(int groupId) {
        ArrayList<GroupDataEx> groups = new ArrayList<GroupDataEx>();
        getAuthGroups(groups);
        for (GroupDataEx g : groups) {
            if (g.getGroupId() == groupId) return g;
        }
        return null;
    }

    public List<PreviousPassword> getPreviousPasswords(int userId) {
        List<PreviousPassword> list = new ArrayList<PreviousPassword>();
        // Newest first; on an error the fault is reported and the rows read so far are returned,
        // possibly none.
        try (PreparedStatement ps = prepare(connection(), "SELECT PASSWORD, CHANGED FROM USER_PASSWORD_HISTORY "
                + "WHERE USER_ID = ? ORDER BY CHANGED DESC", userId); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) list.add(new PreviousPassword(bytes(rs.getString(1)), rs.getTimestamp(2)));
        } catch (SQLException e) {
            ErrorReport.process(e);
        }
        return list;
    }

    /** Records the user's sign-in time. */
    public void userLogIn(UserAccountInfo account) throws AuthenticationException {
        // Stores the current time directly as a Timestamp, so prepare passes it through setObject.
        update("UPDATE USER_ACCOUNT SET LAST_LOGIN = ? WHERE USER_ID = ?", new Timestamp(System.currentTimeMillis()),
                account.getUserId());
    }
}
