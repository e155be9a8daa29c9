package com.miroria.api.controls;

import com.miroria.api.controls.resource.Resource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ResourceBundle;

/**
 * <p>The BasicDialog class is a base class for dialogs with OK and Cancel buttons whose
 * labels are taken from the resource bundle of this package. When shown, the dialog is
 * centred over its parent, the application frame or the screen.</p>
 *
 * @see com.miroria.api.controls.BasicFreeDialog
 */
public class BasicDialog extends BasicFreeDialog
{
    private static final long serialVersionUID = -6956775941267563450L;
    /**
     * Stores the current resource bundle for the dialog.
     */
    public static AResource res = null;
    /**
     * The resource keys of the button texts used by the dialog:
     * <ul>
     * <li>[0] - Text for the cancel button.</li>
     * <li>[1] - Text for the OK button.</li>
     * </ul>
     */
    private static final String[] resourceKeys = { decode(""), decode("") };

    public BasicDialog(Window parent, String title)
    {
        this(parent, title, true);
    }

    /**
     * Constructor
     *
     * @param parent Window which will be the parent of this dialog
     * @param title  Title of the dialog window
     */
    public BasicDialog(Dialog parent, String title)
    {
        this(parent, title, true);
    }

    public BasicDialog(Window owner, String title, boolean createBuffer)
    {
        super(owner);
        setTitle(title);
    }

    /**
     * Returns the resource bundle used by the dialog. If the bundle still needs loading,
     * it will be loaded and cached. Otherwise the cached bundle will be returned.
     *
     * @return Resource bundle for the dialog
     */
    public static AResource getResource()
    {
        if (bypassFlag) return res;

        if (Lang.resourceRequiresLoading(res))
        {
            res = (AResource)ResourceBundle.getBundle(Resource.class.getName());
        }

        return res;
    }

    /**
     * Extends the base method by setting the window listener and the dialog button
     * names.
     */
    protected void customize()
    {
        super.customize();
        getResource();
        ok.setText(res.getString(resourceKeys[1]));
        cancel.setText(res.getString(resourceKeys[0]));
        this.addWindowListener(new DialogCloseListener(this));
    }

    /**
     * Closing the window is handled like the Cancel button: the dialog is marked as
     * cancelled and hidden.
     */
    protected void onWindowClosing()
    {
        cancelled = true;
        this.setVisible(false);
    }

    /**
     * Before showing the dialog, centres it over its visible parent, else over the visible
     * application frame, else on the screen. Does nothing at all while bypassFlag is set.
     *
     * @see Window#setVisible
     */
    public void setVisible(boolean visibility)
    {
        if (bypassFlag) return;

        if (visibility == true)
        {
            copy:
            {
                if ((this.getParent() != null) && (this.getParent().isVisible() == true) && (this.getParent().getWidth() > 0))
                {
                    Rectangle r = this.getParent().getBounds();
                    Dimension d = this.getSize();
                    this.setLocation(r.x + ((r.width - d.width) / 2), r.y + ((r.height - d.height) / 2));
                    break copy;
                }

                Frame f = AGlobal.getFrame();

                if ((f == null) || (f.isVisible() == false))
                {
                    Dimension screenSize = this.getToolkit().getScreenSize();
                    Dimension frameSize  = this.getSize();
                    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                    break copy;
                }

                if (f.getWidth() > 0)
                {
                    f = AGlobal.getFrame();
                }
                else
                {
                    Dimension screenSize = this.getToolkit().getScreenSize();
                    Dimension frameSize  = this.getSize();
                    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                    break copy;
                }

                Rectangle r = f.getBounds();
                Dimension d = this.getSize();
                this.setLocation(r.x + ((r.width - d.width) / 2), r.y + ((r.height - d.height) / 2));
            }
        }

        super.setVisible(visibility);
    }

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int key;

            switch (i % 5)
            {
                case 0:  key = 12; break;
                case 1:  key = 86; break;
                case 2:  key = 56; break;
                case 3:  key = 42; break;
                default: key = 72; break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
