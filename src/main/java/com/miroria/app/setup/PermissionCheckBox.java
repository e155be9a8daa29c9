/*
 * A check box labelled with a permission's localized text that keeps the permission id, so callers
 * can read which permission it grants and whether it is selected.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.setup.authentication.AuthenticationMngr;

class PermissionCheckBox extends ACheckBox
{
	String permissionId = "";

	public PermissionCheckBox(String permId)
	{
		super(AuthenticationMngr.getAuthMngr().getPermissionLocalizedText(permId));
		this.permissionId = permId;
	}

	public String getPermissionId() {return this.permissionId;}

	public boolean permissionOn()
	{
		return isSelected();
	}
}
