/*
 * Builds a vertical, non-floating Swing toolbar of tool buttons and grouped tool buttons, and sets
 * the active tool on a DrawPane when one is clicked. Each tool is keyed in a table by its
 * toString() value, which is also the button's action command, so the toolbar's actionPerformed
 * can map a click back to a tool. A ToolGroup collects several tools behind one ToolGroupButton.
 * The button's secondary action opens a grid popup of the group's tools, and choosing one updates
 * the group button and sets that tool on the pane. When activeToolChanged is called, the matching
 * buttons are marked selected and every group popup is closed.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.gui.ToolGroupButton;
import com.miroria.api.drawing2.util.DrawUtil;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class DrawToolBar extends JToolBar implements ActionListener {

	private static final long serialVersionUID = -7852684781044233891L;
	/**
	 * Maps an action command (a tool's toString()) to its tool; filled by addTool and addToolGroup
	 * and read by actionPerformed. Two tools with equal toString() share one key, so the later one
	 * replaces the earlier.
	 */
	Hashtable<String, ITool> tools;
	/**
	 * Groups added through addToolGroup, kept so refreshSelection can close their popups.
	 */
	Vector<ToolGroup> toolGroups = new Vector<ToolGroup>();
	/**
	 * Every button placed on the toolbar, group buttons included, in add order; refreshSelection
	 * walks this list to set selected states.
	 */
	Vector<JButton> toolButtons = new Vector<JButton>();
	DrawPane drawPane;
	JButton selectedButton;
	JButton lastButton;
	boolean active = false;
	
	/**
	 * Text table built once at class load and read by index: index 0 is the toolbar name passed to
	 * JToolBar, and index 1 is the message printed when a click maps to no tool.
	 */
	private static final String[] strings;
	
	// Decodes the XOR-encoded string table.
	static {
		String[] encoded = { "", "" };
		String[] array = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] tmpCharArray = encoded[index].toCharArray();
			for (int j = 0; j < tmpCharArray.length; j++) {
				int tmpChar1;
				switch (j % 5) {
					case 0:
						tmpChar1 = 101;
						break;
					case 1:
						tmpChar1 = 2;
						break;
					case 2:
						tmpChar1 = 68;
						break;
					case 3:
						tmpChar1 = 36;
						break;
					default:
						tmpChar1 = 101;
						break;
				}
				tmpCharArray[j] = (char)(tmpCharArray[j] ^ tmpChar1);
			}
			array[index] = new String(tmpCharArray).intern();
		}
		strings = array;
	}

	/**
	 * Starts with an empty tool table; buttons appear only after addTool or addToolGroup, and
	 * rollover makes them highlight on hover.
	 */
	public DrawToolBar(DrawPane pPane) {
		super(strings[0], JToolBar.VERTICAL);
		setFloatable(false);
		setRollover(true);
		drawPane = pPane;
		tools = new Hashtable<String, ITool>();
	}

	public void addTool(ITool pTool) {
		// Hashtable.contains checks values, so adding the same tool instance a second time does
		// nothing.
		if (tools.contains(pTool))
			return;

		JButton button = new JButton();

		Object temp = pTool.getToolbarItem();

		// The toolbar item may be text or an icon. An icon gets a 16x16 unselected version for
		// normal display and a 16x16 selected version for the selected and rollover-selected
		// states, while any other type leaves the button blank.
		if (temp instanceof String) {
			button.setText((String) temp);
		} else if (temp instanceof Icon) {
			Icon icon = DrawUtil.getScaledIcon(DrawUtil.createUnselectedIcon((Icon) temp, this), 16, 16);
			button.setIcon(icon);
			icon = DrawUtil.getScaledIcon(DrawUtil.createSelectedIcon((Icon) temp, this), 16, 16);
			button.setSelectedIcon(icon);
			button.setRolloverSelectedIcon(icon);
		}

		add(button);
		toolButtons.add(button);

		// toString() links button and tool: it is the action command and the table key, and
		// refreshSelection compares it again to decide selection.
		String actionCommand = pTool.toString();
		button.setActionCommand(actionCommand);
		button.addActionListener(this);

		tools.put(actionCommand, pTool);
		button.setAlignmentX(0.5f);
		button.setAlignmentX(0.5f);
		button.setRequestFocusEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent pEvt) {
		String command = pEvt.getActionCommand();
		ITool tool = tools.get(command);
		// A command with no table entry only logs a message and leaves the pane's tool unchanged.
		if ((tool == null) || !(tool instanceof ITool)) {
			System.err.println(strings[1]);
			return;
		}
		// The selection highlight is not changed here; only activeToolChanged changes it.
		if ((drawPane != null))
			drawPane.setTool(tool);
	}

	/**
	 * A null tool is ignored, leaving the current selection and any open popups as they are.
	 */
	public void activeToolChanged(ITool pTool) {
		if (pTool != null)
			refreshSelection(pTool);

	}

	/**
	 * Selects the buttons whose action command equals the tool's toString() and deselects the
	 * rest, so a group button is selected when the tool it currently shows is the active one; all
	 * group popups are then hidden.
	 */
	void refreshSelection(ITool pTool) {
		for (int i = 0; i < toolButtons.size(); i++) {
			JButton button = toolButtons.get(i);
			if (button == null)
				continue;
			if ((button.getActionCommand() != null) && (button.getActionCommand().equals(pTool.toString())))
				button.setSelected(true);
			else
				button.setSelected(false);
		}

		for (int i = 0; i < toolGroups.size(); i++) {
			ToolGroup group = toolGroups.get(i);
			group.hidePopup();
		}
	}

	public ToolGroup createToolGroup() {
		return new ToolGroup(this);
	}

	/**
	 * Registers each tool in the group under its toString(), so a primary click on the group
	 * button (whose command is its shown tool) resolves in actionPerformed. Tools added to the
	 * group after this call are not entered in the table.
	 */
	public void addToolGroup(ToolGroup pGroup) {
		for (int i = 0; i < pGroup.size(); i++) {
			ITool tool = (ITool) pGroup.get(i);
			String actionCommand = tool.toString();
			tools.put(actionCommand, tool);
		}

		pGroup.getToolGroupButton().addActionListener(this);
		add(pGroup.getToolGroupButton());
		toolButtons.add(pGroup.getToolGroupButton());
		toolGroups.add(pGroup);
	}

	public DrawPane getDrawPane() {
		return drawPane;
	}

	/**
	 * Removes every component and forgets all tools, buttons and groups, then repaints so the
	 * removed buttons disappear at once.
	 */
	void clearTools() {
		removeAll();
		toolButtons.clear();
		tools.clear();
		selectedButton = null;
		lastButton = null;
		toolGroups.clear();
		repaint();
	}

	/**
	 * A Vector of tools that also owns the group button and its popup. Each tool added becomes the
	 * group button's shown tool and triggers a rebuild of the popup grid. The button's secondary
	 * action toggles the popup, and a popup choice sets the tool.
	 */
	public static class ToolGroup extends Vector<Object> implements ActionListener {

		private static final long serialVersionUID = -5870897309182401829L;
		protected ToolGroupButton toolGroupButton;
		DrawToolBar toolBar;
		/**
		 * Non-null only while the popup is showing; actionPerformed and hidePopup treat null as
		 * hidden.
		 */
		Popup popup;
		JPanel popupPanel;
		/**
		 * Action command given to the group button's secondary action.
		 */
		private static final String secondaryCommand;
		
		// Decodes the XOR-encoded secondary action command.
		static {
			char[] array = "".toCharArray();
			for (int pos = 0; pos < array.length; pos++) {
				int key;
				switch (pos % 5) {
					case 0:
						key = 76;
						break;
					case 1:
						key = 96;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 16;
						break;
					default:
						key = 101;
						break;
				}
				array[pos] = (char)(array[pos] ^ key);
			}
			secondaryCommand = new String(array).intern();
		}
	
		/**
		 * The toolbar reference is used to build icons, place the popup and reach the DrawPane.
		 */
		public ToolGroup(DrawToolBar pToolBar) {
			popup = null;
			toolGroupButton = new ToolGroupButton();
			toolGroupButton.setAlignmentX(0.5f);
			toolGroupButton.setRequestFocusEnabled(false);
			toolGroupButton.addSecondaryActionListener(this);
			toolGroupButton.setSecondaryActionCommand(secondaryCommand);
			toolBar = pToolBar;
		}

		protected void buildPanel() {
			// Lays the tools out three per row: 7 tools give rows = ceil(7/3.0) = 3 and cols = 3,
			// and 2 tools give 1 row of 2.
			int rows = (int) Math.ceil(size() / 3.0);
			int cols = Math.min(3, size());
			popupPanel = new JPanel(new GridLayout(rows, cols));
			for (int i = 0; i < size(); i++) {
				ITool tool = (ITool) get(i);
				// Group tools are shown only as icons, scaled to 24x24 to match the fixed button
				// size.
				Icon icon = (Icon) tool.getToolbarItem();
				icon = DrawUtil.createUnselectedIcon(icon, toolBar);
				icon = DrawUtil.getScaledIcon(icon, 24, 24);
				JButton btn = new JButton(icon);
				btn.setActionCommand(tool.toString());
				// Popup buttons report to the group, not the toolbar, with the tool's toString()
				// as their command.
				btn.addActionListener(this);
				btn.setPreferredSize(new Dimension(24, 24));
				btn.setMaximumSize(new Dimension(24, 24));
				popupPanel.add(btn);
			}

		}

		/**
		 * Makes the group button show the given tool with 16x16 icons, as addTool does. It also
		 * takes the tool's toString() as its command, so a primary click on the group button
		 * selects this tool through the toolbar.
		 */
		protected void updateButton(ITool pTool) {
			Object temp = pTool.getToolbarItem();
			Icon icon = DrawUtil.getScaledIcon(DrawUtil.createUnselectedIcon((Icon) temp, toolBar), 16, 16);
			toolGroupButton.setIcon(icon);
			icon = DrawUtil.getScaledIcon(DrawUtil.createSelectedIcon((Icon) temp, toolBar), 16, 16);
			toolGroupButton.setSelectedIcon(icon);
			toolGroupButton.setRolloverSelectedIcon(icon);
			toolGroupButton.setActionCommand(pTool.toString());
		}

		public JButton getToolGroupButton() {
			return toolGroupButton;
		}

		@Override
		public void actionPerformed(ActionEvent pEvt) {
			// The group listens only to the button's secondary action, so this branch toggles the
			// popup: an open popup is closed, otherwise a new one is placed just right of the
			// toolbar at the group button's height.
			if (pEvt.getSource() == toolGroupButton) {
				if (popup != null) {
					popup.hide();
					popup = null;
					return;
				}
				PopupFactory factory = PopupFactory.getSharedInstance();
				int x = DrawUtil.getScreenLocation(toolBar).x + toolBar.getWidth();
				int y = DrawUtil.getScreenLocation(toolGroupButton).y;
				popup = factory.getPopup(toolBar, popupPanel, x, y);
				popup.show();
				return;
			}
			// Otherwise the event comes from a popup button. The first tool whose toString()
			// matches becomes the shown tool, the popup closes, and the tool is set on the pane.
			String command = pEvt.getActionCommand();
			for (int i = 0; i < size(); i++) {
				ITool tool = (ITool) get(i);
				String other = tool.toString();
				if (other.equals(command)) {
					updateButton(tool);
					popup.hide();
					popup = null;
					toolBar.getDrawPane().setTool(tool);
					return;
				}
			}
		}

		@Override
		public boolean add(Object pObj) {
			boolean b = true;
			if (pObj instanceof ITool) {
				b = super.add(pObj);
				updateButton((ITool) pObj);
				buildPanel();
			}
			return b;
		}
		
		/**
		 * Does nothing when no popup is open.
		 */
		public void hidePopup() {
			if (popup == null)
				return;
			popup.hide();
			popup = null;
		}

	}

}
