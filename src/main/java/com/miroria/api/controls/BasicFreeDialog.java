package com.miroria.api.controls;

import com.miroria.api.framework.gui.SimpleDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

import org.hs.formlayout.FormPanel;

/**
 * <p>The BasicFreeDialog class extends SimpleDialog and tells an optional
 * BasicFreeEventReceiver when the OK or Cancel button has been pressed.</p>
 *
 * @see com.miroria.api.controls.BasicDialog
 */
public class BasicFreeDialog extends SimpleDialog implements BasicFreeNotifier
{
    private static final long serialVersionUID = 1L;

    /**
     * The receiver notified when the OK or Cancel button is pressed; may be null.
     */
    BasicFreeEventReceiver eventReceiver;

    /**
     * When set, the controls of this package skip parts of their usual behaviour.
     */
    public static boolean bypassFlag = false;

    /**
     * Constructs a new BasicFreeDialog object with the specified owner frame and title.
     *
     * @param parent Dialog owner
     * @param title  Text for internal dialog title bar
     */
    public BasicFreeDialog(Frame parent, String title)
    {
        super(parent, title);
    }

    public BasicFreeDialog(Frame parent, String title, BasicFreeEventReceiver notifier)
    {
        super(parent, title, Dialog.ModalityType.MODELESS);
        eventReceiver = notifier;
    }

    /**
     * Constructs a new modeless BasicFreeDialog object with the specified owner window and title.
     *
     * @param parent Dialog owner
     * @param title  Text for internal dialog title bar
     */
    public BasicFreeDialog(Window parent, String title)
    {
        super(parent, title, Dialog.ModalityType.MODELESS);
    }

    /**
     * Constructs a new BasicFreeDialog object with the specified owner window and title.
     *
     * @param parent Dialog owner
     * @param title  Text for internal dialog title bar
     * @param type   The modality of the dialog to create
     */
    public BasicFreeDialog(Window parent, String title, Dialog.ModalityType type)
    {
        super(parent, title, type);
    }

    public BasicFreeDialog(Window parent, String title, BasicFreeEventReceiver notifier)
    {
        super(parent, title, Dialog.ModalityType.MODELESS);
        eventReceiver = notifier;
    }

    /**
     * Constructs a new application modal BasicFreeDialog object with the specified parent
     * frame and title.
     *
     * @param parent Frame owner
     * @param title  Text for internal frame title bar
     * @param type   Not used; the dialog is always application modal
     */
    public BasicFreeDialog(Frame parent, String title, boolean type)
    {
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    }

    /**
     * Constructs a new application modal BasicFreeDialog object with the specified parent
     * dialog and title.
     *
     * @param parent Dialog owner
     * @param title  Text for internal dialog title bar
     */
    public BasicFreeDialog(Dialog parent, String title)
    {
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    }

    /**
     * Constructs a new BasicFreeDialog object with the specified owner window and no title.
     */
    protected BasicFreeDialog(Window p)
    {
        super(p);
    }

    public void addBasicFreeEventReceiver(BasicFreeEventReceiver notifier)
    {
        eventReceiver = notifier;
    }

    public FormPanel getMainPanel()
    {
        if (bypassFlag)
        {
            return (FormPanel)getContentPanel();
        }

        if (getContentPanel() instanceof FormPanel)
        {
            return (FormPanel)getContentPanel();
        }

        return null;
    }

    /**
     * Returns the control panel which holds the OK and Cancel buttons which are inserted
     * into the bottom of the dialog.
     *
     * @return Handle for the control panel
     */
    public JPanel getControlPanel()
    {
        return this.control;
    }

    public void onOK()
    {
        super.onOK();
        if (bypassFlag || (eventReceiver != null)) eventReceiver.okEvent(this);
    }

    public void onCancel()
    {
        super.onCancel();
        if (bypassFlag || (eventReceiver != null)) eventReceiver.cancelEvent(this);
    }
}
