/*
 * Hands a successful authentication back to the data screen by having the held dialog apply its
 * validation.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.accesscontrol.AbstractAuthenticationSession;

class AuthenticatedSessionHandler extends AbstractAuthenticationSession {
final ValidationDialog dialog;

AuthenticatedSessionHandler(ValidationDialog dialog) {
	super();
	
	this.dialog = dialog;
}

@Override
public void authenticatedSession() {
	dialog.applyValidation();
}
}
