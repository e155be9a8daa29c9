/*
 * Sets up an in-memory H2 database, creates a group granted facilities 1 and 3, and makes a user
 * of that group the current user. It then checks that access is granted only to the listed
 * facilities.
 */
package com.miroria.api.setup.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import org.junit.Test;

public class GroupAccessTest {

    @Test
    public void aGroupMayUseTheFacilitiesItIsGrantedAndNoOther() throws Exception {
        AProperties.setBatchMode(true);
        AProperties.set("database.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its connections close, for
        // the lifetime of the JVM.
        AProperties.set("database.url", "jdbc:h2:mem:groupaccess;DB_CLOSE_DELAY=-1");
        AGlobal.setupConnection(0);
        SQLAuthenticationSource source = new SQLAuthenticationSource();
        // The access list is a comma-separated string of facility numbers. createNewGroup returns
        // the new group's id, which the user is then tied to.
        int group = source.createNewGroup(new GroupDataImpl(0, "Nurses", "1,3", ""));
        UserAuthenticationInfo user = new UserAuthenticationInfo(0, "ann", new byte[0], group, false, null, "", "", "");

        AuthenticationMngr.getAuthMngr().setCurrentUser(user);
        try {
            assertTrue(AGlobal.checkCurrentUserAccess(1));
            assertTrue(AGlobal.checkCurrentUserAccess(3));
            assertFalse(AGlobal.checkCurrentUserAccess(2));
        } finally {
            // The current user is global, so it is cleared afterwards.
            AuthenticationMngr.getAuthMngr().setCurrentUser(null);
        }
    }
}
