package com.miroria.api.help;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The program's help: components are given help ids, and F1, a help button or a menu item shows
 * the page of the id, an HTML file named after the id in the help folder (help/ in the working
 * folder). When there is no help folder, loadHelp answers false and the help menu stays empty.
 */
public final class AHelp
{
	private static final String F1_ACTION = "help";

	private static final Map<Component, String> ids = new WeakHashMap<Component, String>();

	private static File helpDir = null;

	private static Component desktop = null;

	private static JFrame helpFrame = null;

	private static JEditorPane helpPane = null;

	private AHelp()
	{
	}

	/** Finds the help folder; returns whether there is help to show. */
	public static boolean loadHelp(Component desktopPane)
	{
		desktop = desktopPane;
		File dir = new File(System.getProperty("user.dir"), "help");
		helpDir = dir.isDirectory() ? dir : null;
		return helpDir != null;
	}

	/** Gives the component a help id: F1 in it shows that help. */
	public static void setHelpId(Component c, final String id)
	{
		if (c == null)
			return;
		ids.put(c, id);
		if (c instanceof JComponent)
		{
			final JComponent jc = (JComponent) c;
			jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), F1_ACTION);
			jc.getActionMap().put(F1_ACTION, new javax.swing.AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					showHelp(getHelpId(jc));
				}
			});
		}
	}

	/** The help id of a whole screen. */
	public static void setScreenHelpId(Component c, String id)
	{
		setHelpId(c, id);
	}

	/** Makes the button or menu item show the help of the id. */
	public static void enableHelpButton(final AbstractButton button, final String id)
	{
		if (button != null)
			button.addActionListener(e -> showHelp(id));
	}

	public static void setHelpButtonId(AbstractButton button, String id)
	{
		enableHelpButton(button, id);
	}

	/** The help id of the component or of its nearest parent that has one. */
	public static String getHelpId(Component c)
	{
		for (Component p = c; p != null; p = p.getParent())
		{
			String id = ids.get(p);
			if (id != null)
				return id;
		}
		return null;
	}

	/** Shows the help of the component (of the nearest parent with a help id). */
	public static void showHelp(Component c)
	{
		showHelp(getHelpId(c));
	}

	/** Shows the help page of the id in the help window. */
	public static void showHelp(String id)
	{
		File page = page(id);
		if (page == null)
			return;
		if (helpFrame == null)
		{
			helpFrame = new JFrame();
			helpPane = new JEditorPane();
			helpPane.setEditable(false);
			helpFrame.getContentPane().add(new JScrollPane(helpPane));
			helpFrame.setSize(700, 600);
			helpFrame.setLocationRelativeTo(desktop);
		}
		if (show(helpPane, page))
			helpFrame.setVisible(true);
	}

	/** Shows the help page of the topic in a small window beside the owner. */
	public static void showPopup(String topic, Component owner, int width, int height)
	{
		File page = page(topic);
		if (page == null)
			return;
		Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
		JDialog popup = new JDialog(window);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		if (!show(pane, page))
			return;
		popup.getContentPane().add(new JScrollPane(pane));
		popup.setSize(new Dimension(width, height));
		if (owner != null && owner.isShowing())
		{
			Point p = owner.getLocationOnScreen();
			popup.setLocation(p.x + owner.getWidth(), p.y);
		}
		popup.setVisible(true);
	}

	private static File page(String id)
	{
		if (helpDir == null || id == null || id.length() == 0)
			return null;
		File page = new File(helpDir, id + ".html");
		return page.isFile() ? page : null;
	}

	private static boolean show(JEditorPane pane, File page)
	{
		try
		{
			pane.setPage(page.toURI().toURL());
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
