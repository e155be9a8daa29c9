package com.miroria.app.setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The users tab of the setup: the user list for those with access to it;
 * others get the RestrictedPanel, which only changes their own password.
 */
class TeamMemberPanel extends JPanel
{
	final UserListPanel userListPanel = new UserListPanel();

	TeamMemberPanel()
	{
		super(new BorderLayout());
		add(userListPanel, BorderLayout.CENTER);
	}

	/** The user list loads its users when it is shown, with the tab. */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		userListPanel.setVisible(visible);
	}

	/** The restricted view: the password button alone. */
	class RestrictedPanel extends JPanel
	{
		RestrictedPanel()
		{
			super(new FlowLayout(FlowLayout.LEADING));
			add(new ActionButtonPanel(userListPanel));
		}
	}
}
