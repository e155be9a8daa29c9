package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class ATabbedPane extends JTabbedPane {
	public static final Color DGREEN = new Color(0, 128, 0);
	
	/**
	 * Keys used in the action and input maps
	 */
	private static final String[] ACTION_KEYS;

	public ATabbedPane() {
		super();
		this.setDoubleBuffered(false);
		

		TabbedPaneFocusNextAction nextAction = new TabbedPaneFocusNextAction(this);
		getActionMap().put(ACTION_KEYS[1], nextAction);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), ACTION_KEYS[1]);

		TabbedPaneFocusPreviousAction previousAction = new TabbedPaneFocusPreviousAction(this);
		getActionMap().put(ACTION_KEYS[0], previousAction);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), ACTION_KEYS[0]);
		Lang.setOrientation(this);
	}

	/**
	 * Setup the UI for the tabbed pane
	 */
	@Override
	public void updateUI() {
		setUI(new ATabbedPaneUI());
		
		ATabbedPaneUI tui = (ATabbedPaneUI) getUI();
		tui.initStates(getTabCount());
	}

	/**
	 * Add the tab, and save its state
	 */
	@Override
	public void addTab(String title, Component c) {
		super.addTab(title, c);
		// We need to add a state to the loaded (save) states
		ATabbedPaneUI tui = (ATabbedPaneUI) getUI();
		tui.states.add(1);
	}

	/**
	 * Remove the tab and saved state
	 */
	@Override
	public void removeTabAt(int index) {
		super.removeTabAt(index);
		// Remove the state
		ATabbedPaneUI tui = (ATabbedPaneUI) getUI();
		tui.states.remove(index);
	}

	/**
	 * Set the state of the tab
	 * 
	 * @param tab   the tab index
	 * @param state 0 or 1 for the default colour, 2 for red, 3 for green
	 */
	public void setState(int tab, int state) {
		boolean flag = BasicFreeDialog.bypassFlag;
		if (!flag) {
			// Invalid tab
			if (tab < 0)
				return;
			// Tab must have a saved state
			if (tab >= ((ATabbedPaneUI) getUI()).states.size())
				return;
			((ATabbedPaneUI) getUI()).states.set(tab, state);
		}
		
		if (!flag) {
			if (state == 0) {
				setForegroundAt(tab, null);
				repaint();
				return;
			}
			if (state == 1) {
				setForegroundAt(tab, null);
				repaint();
				return;
			}
			if (state == 2) {
				setForegroundAt(tab, Color.red);
				repaint();
				return;
			}
		}
		if (state == 3)
			setForegroundAt(tab, ATabbedPane.DGREEN);
		repaint();
	}

	public void setState(Component component, int state) {
		int tab = indexOfComponent(component);
		setState(tab, state);
	}

	public int getState(int tab) {
		boolean flag = BasicFreeDialog.bypassFlag;
		
		if (!flag)
			if(tab<0) return -1;
		if (!flag) {
			
				if(tab>=((ATabbedPaneUI) getUI()).states.size())return -1;
		}
		
		return ((ATabbedPaneUI) getUI()).states.get(tab);

	}

	/**
	 * Reverses the XOR encoding of the stored key strings
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		String[] keys = new String[2];
		keys[0] = decode("");
		keys[1] = decode("");
		ACTION_KEYS = keys;
	}
	
}
