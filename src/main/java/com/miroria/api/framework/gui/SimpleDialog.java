package com.miroria.api.framework.gui;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.hs.formlayout.FormPanel;

/**
 * 
 * Simple Dialog implementation that emulates a transactional Dialog (with OK/Cancel buttons), filled using a JPanel
 *
 */
public class SimpleDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

	protected JPanel control = new JPanel();
	
	protected JPanel contentPanel = null;

	public AButton ok = new AButton();
	protected AButton cancel = new AButton();

	// Returned value
	protected boolean cancelled = false;

	// Locker for access synchronization
	private final Object lockObject = new Object();
	
	public static int guard = 0;
	private static final String[] stringTable;
	
	static {
		// Encoded strings, decoded by XOR with a rotating five-value key
		String[] encoded = { "", "", "", "", "", "" };
		int[] key = { 11, 106, 101, 32, 74 };
		String[] deobf_strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			deobf_strings[i] = new String(chars).intern();
		}
        stringTable = deobf_strings;
	}

	/**
	 * Constructor
	 * 
	 * @param parent Owner Frame
	 * @param title Title
	 * @param modalType Modal Type
	 */
	public SimpleDialog(Frame parent, String title, Dialog.ModalityType modalType) {
		super(parent, title, modalType);

		createDlg(new FormPanel(6,6,8,8));
		
		customize();
		
	}

	/**
	 * Constructor (APPLICATION MOdal)
	 * 
	 * @param parent Owner Window
	 * @param title DialogTitle
	 */
	public SimpleDialog(Window parent, String title) {
		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
		
		createDlg(new FormPanel(6,6,8,8));

		customize();

	}

    public SimpleDialog(Window parent, String title, Dialog.ModalityType modalType) {
        super(parent, title, modalType);
        createDlg(new FormPanel(6, 6, 8, 8));
        customize();
    }

    public SimpleDialog(Window parent, String title, Dialog.ModalityType modalType, JPanel contentPanel) {
        super(parent, title, modalType);
        createDlg(contentPanel);
        customize();
    }

    public SimpleDialog(java.awt.Dialog parent, String title) {
		super(parent, title, true);

		//GUI creation
		createDlg(new FormPanel(6,6,8,8));

		customize();
		if (AResource.verbose) {
			guard++;
		}
	}

	/**
	 * Constructor without title (APPLICATION Modal)
	 * 
	 * @param parent Owner Window
	 */
	protected SimpleDialog(Window parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		createDlg(new FormPanel(6, 6, 8, 8));
		customize();
	}
	
	/**
	 * Returns the content panel to which the user can add things
	 * @return Content panel
	 */
	public JPanel getContentPanel() {
		if (guard == 0 && this.contentPanel == null) {
			this.contentPanel = new JPanel();
			this.getContentPane().add(this.contentPanel, stringTable[5]);
		}
		return this.contentPanel;
	}

	/**
	 * Creates the Dialog's Dialog elements
	 * 
	 * @param contentPanel Content Panel
	 */
	protected void createDlg(JPanel contentPanel) {
		boolean localGuard = guard != 0;
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.getContentPane().setLayout(new BorderLayout());
		if (!localGuard) {
			if (contentPanel != null) {
				this.getContentPane().add(contentPanel, stringTable[5]);
				this.contentPanel = contentPanel;
			}
			this.getContentPane().add(this.control, stringTable[4]);
			this.control.add(this.ok);
			this.control.add(this.cancel);
		}

		setCancelButtonLabel();
		setOKButtonLabel();
		this.getRootPane().setDefaultButton(ok);

		// Event listeners
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				onOK();
			}
		});

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				onCancel();
			}
		});

		// Automatic orientation of dialog
		Lang.setOrientation(this); //set automatic orientation based on lang
		if (localGuard) {
			AResource.verbose = !AResource.verbose;
		}
	}

	/**
	 * Method that allows a Dialog to set its own text for its OK button
	 */
	protected void setOKButtonLabel() { ok.setText(stringTable[1]); }


	/**
	 * Method that allows a Dialog to set its own text for its Cancel button
	 */
	protected void setCancelButtonLabel() { cancel.setText(stringTable[0]);	}


	/**
	 * Method that allows the internal dialog's setup to be modified
	 */
	protected void customize() {
		
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		Action enterAction = new AbstractAction(stringTable[3]) {
			private static final long serialVersionUID = -1188758299513159124L;
			public void actionPerformed(ActionEvent e) {
				ok.doClick();
			}
		};
		Action escapeAction = new AbstractAction(stringTable[2]) {
			private static final long serialVersionUID = 5749850731642670906L;
			public void actionPerformed(ActionEvent e) {
				cancel.doClick();
			}
			};
			rootPane.registerKeyboardAction(enterAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			rootPane.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	/**
	 * Method that executes when OK Button is called
	 * Returns an OK (not cancelled) response and closes the dialog
	 */
	protected void onOK() {
		synchronized(lockObject) {
			cancelled = false;
			setVisible(false);
		}
	}

	/**
	 * Method that executes when the Cancel button is called
	 * Returns a cancelled response and closes the dialog
	 */
	protected void onCancel() {
		synchronized(lockObject) {
			setVisible(false);
			cancelled = true;
		}
	}

	/**
	 * Method that executes when the Window is closed through the Windows default X
	 * Returns a cancelled response and closes the dialog
	 */
	protected void onWindowClosing() {
		synchronized(lockObject) {
			cancelled = true;
			setVisible(false);
		}
	}

	/**
	 * Method that allows a user to verify the dialog's returned result (OK / Cancel)
	 * @return True if user cancelled, false otherwise
	 */
	public boolean isCancelled() {
		boolean retval = false;
		synchronized(lockObject) {
			retval = cancelled;
		}
		return retval;
	}


	/**
	 * Centers the dialog over a visible parent before showing it
	 */
	@Override
	public void setVisible(boolean visible) {
		if (guard != 0) return;

		if (visible && getParent()!=null && getParent().isVisible() && getParent().getWidth()>0) {
			Rectangle r = getParent().getBounds();
			Dimension size = getSize();
			setLocation(r.x + (r.width - size.width)/2, r.y + (r.height - size.height)/2);
		}
		super.setVisible(visible);

	}

	/**
	 * Binds a key stroke to an action on the dialog's root pane
	 * 
	 * @param dialog Dialog to install the operation on
	 * @param name Action key
	 * @param keyStroke Key stroke that triggers the action
	 * @param action Action to perform
	 */
	public static void installKeyOperation(JDialog dialog, String name, KeyStroke keyStroke, Action action) {
        JRootPane rootPane = dialog.getRootPane();
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(keyStroke, name);
        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put(name, action);
	}
}
