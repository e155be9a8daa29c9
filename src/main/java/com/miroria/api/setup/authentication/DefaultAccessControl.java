/*
 * Supplies the program's default authentication and authorization providers, both built for each
 * instance over a single SQLAuthenticationSource.
 */
package com.miroria.api.setup.authentication;

import com.miroria.api.framework.accesscontrol.AccessControlProvider;
import com.miroria.api.framework.accesscontrol.AuthenticationProvider;
import com.miroria.api.framework.accesscontrol.AuthorizationProvider;

/** The program's own access control, used when no access plugin is installed. */
public class DefaultAccessControl implements AccessControlProvider {

    /**
     * Both providers share this source, so sign-in and permission checks read the same users and
     * groups.
     */
    private final SQLAuthenticationSource source = new SQLAuthenticationSource();

    private final AuthenticationProvider authentication = new DefaultAuthenticationProvider(source);

    private final AuthorizationProvider authorization = new GroupAuthorizationProvider(source);

    public AuthorizationProvider getAuthorizationProvider() {
        return authorization;
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authentication;
    }
}
