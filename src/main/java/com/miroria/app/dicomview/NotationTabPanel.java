/*
 * Builds a hidden side panel with a tabbed pane holding two NotationTree tabs and one form tab.
 * Both trees get this panel as parent, and setImage and setReadOnly push the same image or flag
 * into each. setTabChecked switches a tab's icon between checked and unchecked images. The
 * preferred width depends on the static DCMImage.mode and on visibility. Labels and resource paths
 * come from a static string table filled at class load, before any field initializer reads it.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.AResource;
import com.miroria.app.dicomview.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.hs.formlayout.FormPanel;

class NotationTabPanel extends JPanel
{
    JTabbedPane tabbedPane = new JTabbedPane();

    NotationTree firstTree, secondTree;
    FormPanel   formPanel = new FormPanel(8,8,8,8);

    /**
     * Both icons are read from class-relative resources named in the static table.
     */
    ImageIcon checkedIcon = new ImageIcon(getClass().getResource(
        strings[2]));
    ImageIcon uncheckedIcon = new ImageIcon(getClass().getResource(
        strings[1]));
    
    private boolean readOnly;
    
    NotationTabPanel()
    {
        super(new BorderLayout());
        add(tabbedPane, strings[5]);

        firstTree     = new NotationTree(this, 0);
        secondTree    = new NotationTree(this, 1);

        // The bundle is cast to AResource, so the bundle found under the Resource class name must
        // be an AResource or construction fails with ClassCastException.
        AResource res = (AResource)
            ResourceBundle.getBundle(Resource.class.getName());
        
        // Tabs are added in order, so the trees sit at indexes 0 and 1, the same numbers passed to
        // their constructors, and the form tab at index 2 has no icon.
        tabbedPane.addTab(res.getString(strings[3]), uncheckedIcon,
            firstTree);
        tabbedPane.addTab(res.getString(strings[0]), uncheckedIcon,
            secondTree);
        tabbedPane.addTab(res.getString(strings[4]), formPanel);

        // Starting hidden matters to getPreferredSize, which collapses a hidden panel to zero
        // width in mode 0.
        setVisible(false);
    }

    /**
     * The index must be an existing tab position, 0 to 2 here, or JTabbedPane throws
     * IndexOutOfBoundsException.
     */
    void setTabChecked(int index, boolean on)
     {
        if (on)
            tabbedPane.setIconAt(index, checkedIcon);
        else
            tabbedPane.setIconAt(index, uncheckedIcon);
    }

    /**
     * In mode 0 a hidden panel reports width 0 and a visible one at least 180, so a natural width
     * of 240 stays 240 and 150 becomes 180; in any other mode the width is always 180.
     */
    public Dimension getPreferredSize()
     {
        int mode = DCMImage.mode;
        Dimension dim = super.getPreferredSize();
        boolean visible = isVisible();
        if (mode == 0 && !visible) dim.width = 0;
        else if (mode != 0 || dim.width < 180) dim.width = 180;
        return dim;
    }

    void setImage(DCMImage img)
     {
        firstTree.loadImage(img);
        secondTree.loadImage(img);
    }

    boolean isReadOnly()
    { return readOnly; }

    public void setReadOnly(boolean readOnly)
     {
        this.readOnly = readOnly;
        firstTree.setReadOnly(readOnly);
        secondTree.setReadOnly(readOnly);
    }

    private static final String strings[];
    /**
     * Each outer pass XORs every character of the current text with the five-character key picked
     * by position modulo 5, interns the result and stores it in the slot for its stage: stage -1
     * fills slot 0 and stage 4 fills slot 5, then publishes the array.
     */
    static
    {
        String decoded[] = new String[6];
        String encoded = "";
        int stage = -1;
label0:
        do
        {
            int current = stage;
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // The inner loop alternates a bounds check with one XOR step, so each character is
            // XORed once; one-character text just skips the first check.
            boolean xorNext = length == 1;
            do
            {
                if (xorNext)
                {
                    chars[pos] ^= "h;7d[".charAt(pos % 5);
                    pos++;
                    xorNext = false;
                    continue;
                }
                if (length > pos)
                {
                    xorNext = true;
                    continue;
                }
                String value = (new String(chars)).intern();
                switch (current)
                {
                default:
                    decoded[0] = value;
                    encoded = "";
                    stage = 0;
                    continue label0;

                case 0:
                    decoded[1] = value;
                    encoded = "";
                    stage = 1;
                    continue label0;

                case 1:
                    decoded[2] = value;
                    encoded = "";
                    stage = 2;
                    continue label0;

                case 2:
                    decoded[3] = value;
                    encoded = "";
                    stage = 3;
                    continue label0;

                case 3:
                    decoded[4] = value;
                    encoded = "";
                    stage = 4;
                    continue label0;

                case 4:
                    decoded[5] = value;
                    strings = decoded;
                    break;
                }
                break;
            } while (true);
            break;
        } while (true);
    }
}
