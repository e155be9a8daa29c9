/*
 * Builds the DataFrame's button panel. It fills a menu with the record tree's external documents,
 * then picks a grid layout from the menu's item count. It then adds icon buttons with tooltips
 * from the DataFrame resource bundle, each wired to its own listener holding the frame. With three
 * or fewer document entries the panel is one row of three. Otherwise it is a 2x2 grid, which also
 * takes the extra documents button added in that case.
 */
package com.miroria.app.datascreen;

import com.miroria.app.mainframe.ExternalDocs;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;

/** Button panel of the DataFrame */

public class ActionPanel
	extends JPanel
{
	/**
	 * Starts at 3 and is raised to 4 only when the documents menu has more than three entries.
	 */
	int buttonsPerRow = 3;

	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	/** Decodes a string stored in obfuscated form. */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 5)
			{
				case 0: key = 27; break;
				case 1: key = 15; break;
				case 2: key = 11; break;
				case 3: key = 27; break;
				default: key = 108; break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	ActionPanel(DataFrame df)
	{
		super();

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// documents menu

		JMenu docsMenu = new JMenu();

		// add the external docs to it

		ExternalDocs.fillExternalDocs(docsMenu, df.recordTree, new ActionPanelListener(this));

		// The menu is filled first because its size decides both the layout and whether a
		// documents button appears.
		int menuCount = docsMenu.getItemCount();

		if (menuCount > 3)
			buttonsPerRow = 4;

		if (buttonsPerRow == 2)
			setLayout(new GridLayout(1, 2, 2, 2));
		else
			if (buttonsPerRow == 3)
				setLayout(new GridLayout(1, 3, 2, 2));
			else
				if (buttonsPerRow == 4)
					setLayout(new GridLayout(2, 2, 2, 2));
				else
					if (buttonsPerRow < 7)
						setLayout(new GridLayout(2, 3, 2, 2));
					else
						if (buttonsPerRow < 10)
							setLayout(new GridLayout(3, 3, 2, 2));

		// The documents button appears only with more than three entries, matching the 2x2 grid
		// chosen above.
		if (docsMenu.getItemCount() > 3)
		{
			// Icons are loaded from resources next to this class; a missing resource name fails
			// here, during construction.
			ImageIcon buttonIcon = new ImageIcon(getClass().getResource(STRINGS[7]));
			JButton docsButton = new ToolTipButton(this, buttonIcon,
				DataFrame.getResource().getString(STRINGS[3]));

			add(docsButton);
			docsButton.addActionListener(new DocsMenuListener(this, df, docsButton));
		}

		ImageIcon buttonIcon = new ImageIcon(getClass().getResource(STRINGS[4]));
		JButton printButton = new ToolTipButton(this, buttonIcon,
			DataFrame.getResource().getString(STRINGS[0]));

		add(printButton);
		printButton.addActionListener(new PrintActionListener(this, df));

		buttonIcon = new ImageIcon(getClass().getResource(STRINGS[5]));
		printButton = new ToolTipButton(this, buttonIcon,
			DataFrame.getResource().getString(STRINGS[1]));

		add(printButton);
		printButton.addActionListener(new PrintActionListener2(this, df));

		buttonIcon = new ImageIcon(getClass().getResource(STRINGS[2]));
		JButton saveexitButton = new ToolTipButton(this, buttonIcon,
			DataFrame.getResource().getString(STRINGS[6]));

		add(saveexitButton);
		saveexitButton.addActionListener(new SaveAndExitListener(this, df));
	}
}
