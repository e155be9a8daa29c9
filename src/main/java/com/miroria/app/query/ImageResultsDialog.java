/*
 * Shows two QueryTreePanel tabs in a non-modal dialog, and on OK builds a SQL query from the nodes
 * in the current tab's expandedNodes set. The query runs on the shared connection; each row
 * becomes a PageEntry with text from column 1 and an image decoded by ImageIO from column 2. When
 * rows come back, the tabs are replaced by a scrollable ThumbnailPanel and the dialog is resized
 * and centred. If the set is empty nothing happens; if no list was built or it holds no entries, a
 * message is shown and the tabs stay.
 */
package com.miroria.app.query;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.resource.Resource;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Non-modal dialog with two tree tabs.  On OK the images belonging to the
 * selected nodes are loaded from the database and shown as thumbnails.
 */
class ImageResultsDialog extends BasicDialog {
    JTabbedPane tabbedPane = new JTabbedPane();
    QueryTreePanel firstTab;
    QueryTreePanel secondTab;
    ImageIcon loadingIcon;
    ImageIcon tabIcon;

    /**
     * Constructs the dialog, initialising icons and query trees.
     */
    ImageResultsDialog() {
        // Passing false here and calling setModal(false) both leave the dialog non-modal, so the
        // rest of the application stays usable while it is open.
        super(AGlobal.getFrame(), QueryFrame.getResource().getString(strings[5]), false); //$NON-NLS-1$
        setModal(false);

        loadingIcon = new ImageIcon(getClass().getResource(strings[10]));
        tabIcon = new ImageIcon(getClass().getResource(strings[9]));
        getContentPane().add(tabbedPane, strings[7]); //$NON-NLS-1$

        // Scroll layout keeps all tabs on one row instead of wrapping them.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // The second argument matches each panel's tab position, 0 and 1.
        firstTab = new QueryTreePanel(this, 0);
        secondTab = new QueryTreePanel(this, 1);
        // The cast requires the bundle found for Resource to be an AResource; otherwise a
        // ClassCastException is thrown here.
        AResource resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());

        tabbedPane.addTab(resource.getString(strings[6]), tabIcon, firstTab); //$NON-NLS-1$
        tabbedPane.addTab(resource.getString(strings[8]), tabIcon, secondTab); //$NON-NLS-1$

        pack();
    }

    @Override
    public Dimension getPreferredSize() {
        // Only the width has a floor: a preferred width of 320 becomes 400, while 520 is kept; the
        // height is left unchanged.
        Dimension d = super.getPreferredSize();
        if (d.width < 400)
            d.width = 400;

        return d;
    }

    @Override
    public void onOK() {
        // Only the visible tab's node set and flag are used; any index other than 0 falls through
        // to the second tab.
        int tab = tabbedPane.getSelectedIndex();
        HashSet set;
        boolean include = false;

        if (tab == 0) {
            set = firstTab.expandedNodes;
            include = firstTab.isSecondarySelected();
        } else {
            set = secondTab.expandedNodes;
            include = secondTab.isSecondarySelected();
        }

        // With no nodes in the set, OK does nothing and the dialog stays open, because super.onOK
        // is not called.
        if (set.size() > 0) {
            StringBuffer roots = new StringBuffer();

            for (Iterator it = set.iterator(); it.hasNext(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.next();
                QueryNode info = (QueryNode) node.getUserObject();

                // A separator goes only between conditions, so three nodes give condition,
                // separator, condition, separator, condition; the include flag chooses which
                // separator.
                if (roots.length() > 0) {
                    roots.append(include ? strings[4] : strings[0]);
                }

                roots.append(strings[3]);
                roots.append(info.id); //$NON-NLS-1$
                roots.append(""); //$NON-NLS-1$
            }

            String query = strings[1] + roots.toString();

            QueryDataList list = null;

            try {
                Statement stmt = AGlobal.getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(query);
                PageEntry entry;

                // The list is created only after executeQuery succeeds, so a query that fails
                // leaves it null and the check below shows the message.
                list = new QueryDataList(this);

                while (rs.next()) {
                    entry = new PageEntry(this);
                    entry.text = rs.getString(1);

                    InputStream in = null;
                    // For database type 2 the column is read as a byte array; other types read a
                    // stream. A null value leaves in null and the entry keeps no image.
                    if (AProperties.DBType() == 2) {
                        byte[] a = rs.getBytes(2);

                        if (a != null)
                            in = new ByteArrayInputStream(a, 0, a.length);
                    } else
                        in = rs.getBinaryStream(2);

                    // ImageIO.read returns null when no reader recognises the data, and an
                    // IOException is reported, yet the entry is still added with its text.
                    try {
                        if (in != null)
                            entry.image = ImageIO.read(in);
                    } catch (IOException ex) {
                        ErrorReport.process(ex);
                    }

                    list.items.add(entry);
                }

                rs.close();
                stmt.close();
            } catch (SQLException ex) {
                ErrorReport.process(ex, getTitle());
            }

            if (list == null || list.getSize() == 0) {
                JOptionPane.showMessageDialog(
                        this,
                        strings[2], //$NON-NLS-1$
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Removing everything drops the tabbed pane, so the dialog now shows only thumbnails;
            // pack resizes it to fit them.
            getContentPane().removeAll();
            getContentPane().add(new JScrollPane(new ThumbnailPanel(this, list)));
            pack();

            // Centring example: on a 1920x1080 screen an 800x600 dialog is placed at (560, 240).
            Dimension dim = getToolkit().getScreenSize();
            Dimension dim0 = getSize();
            setLocation((dim.width - dim0.width) / 2, (dim.height - dim0.height) / 2);
        }
    }

    private static final String[] strings;

    static {
        // encoded literals, decoded with a repeating five-character XOR key
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        // Same decoding as in the other classes, but with its own five-value key cycle.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0: key = 18; break;
                    case 1: key = 120; break;
                    case 2: key = 43; break;
                    case 3: key = 60; break;
                    default: key = 79; break;
                }
                chars[k] ^= key;
            }
            strings[n] = new String(chars).intern();
        }
    }
}
