package com.miroria.api.setup.authentication;

import java.util.Arrays;
import java.util.List;

import com.miroria.api.framework.accesscontrol.AuthenticationSource;
import com.miroria.api.framework.accesscontrol.AuthorizationProvider;
import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;

/**
 * Access by user group: a group's permissions are the list of the ids of the facilities the group
 * may use (see AuthenticationMngr.getFacilities()), separated by commas or spaces. While
 * no group has been set up at all (a new database), every facility is open, so that the first
 * user can set up the groups.
 */
public class GroupAuthorizationProvider implements AuthorizationProvider {

    private final AuthenticationSource source;

    private String[] lastMessage = { "", "" };

    public GroupAuthorizationProvider(AuthenticationSource source) {
        this.source = source;
    }

    public void initialise() {
    }

    public void uninitialise() {
    }

    /** The message and title of the last refusal. */
    public String[] getLastAccessMessage() {
        return lastMessage;
    }

    private List<String> permissions(UserAccountInfo user) {
        if (user == null) return null;
        GroupDataEx group = source.getUserGroupInfo(user.getUserGroup());
        if (group == null || group.getGroupPermissions() == null || group.getGroupPermissions().length() == 0) return null;
        return Arrays.asList(group.getGroupPermissions().trim().split("[,\\s]+"));
    }

    public boolean checkAccess(UserAccountInfo userInfo, int permission) {
        return checkAccess(userInfo, String.valueOf(permission));
    }

    public boolean checkAccess(UserAccountInfo userInfo, int[] permissions) {
        for (int p : permissions) {
            if (!checkAccess(userInfo, p)) return false;
        }
        return true;
    }

    public boolean checkAccess(UserAccountInfo userInfo, String permission) {
        java.util.ArrayList<GroupDataEx> groups = new java.util.ArrayList<GroupDataEx>();
        boolean read = true;
        try {
            source.getAuthGroups(groups);
        } catch (IllegalStateException e) {
            read = false;
        }
        if (read && groups.isEmpty()) return true;
        List<String> ids = read ? permissions(userInfo) : null;
        boolean granted = ids != null && ids.contains(permission);
        if (!granted) {
            lastMessage = new String[] { "Access to facility " + permission + " is not granted to "
                    + (userInfo == null ? "" : userInfo.getUserName()) + ".", "Access" };
        }
        return granted;
    }

    public boolean checkAccess(UserAccountInfo userInfo, String[] permissions) {
        for (String p : permissions) {
            if (!checkAccess(userInfo, p)) return false;
        }
        return true;
    }
}
