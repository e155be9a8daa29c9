/*
 * Abstract base for job dialogs that builds a vertical, scrollable list panel for subclasses to
 * fill with rows. It adds a header with an optional image and the title, plus a button bar whose
 * OK and Cancel clicks go to onOK and onCancel. The public static initialized flag is read here
 * and by the other job classes. createDlg flips it when AResource.verbose is set, and while it is
 * true the content area and buttons are left out and the size rules change. Layout constraints and
 * the image resource name come from a string table built in the static initializer.
 */
package com.miroria.api.framework.job;

import com.miroria.api.framework.gui.SimpleDialog;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.ResourceUnpacker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import org.hs.formlayout.FormPanel;

public abstract class JobReportDialog extends SimpleDialog {
    /**
     * Package-visible so subclasses can add rows directly; the Y_AXIS BoxLayout stacks them one
     * under another.
     */
    JPanel listPanel = new JPanel();

    public JobReportDialog(Window parent, boolean modal, String title) {
        super(parent, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS, new JPanel());
        JPanel contentPane = getContentPanel();

        // The preferred height is pinned at 150 while the width follows the contents, so a long
        // list scrolls instead of making the dialog taller.
        JScrollPane scPane = new JScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension ps = super.getPreferredSize();
                ps.height = 150;
                return ps;
            }
        };
        listPanel.setLayout( new BoxLayout( listPanel, BoxLayout.Y_AXIS));
        scPane.setViewportView( listPanel);
        contentPane.add( scPane);
        // A gray line border of thickness 0 draws no visible edge around the scroll pane.
        scPane.setBorder(new LineBorder(Color.GRAY, 0));
    }

    @Override
    protected void customize() {
        // Switches the content panel to BorderLayout, replacing its default layout.
        getContentPanel().setLayout( new BorderLayout());
    }

    @Override
    protected void createDlg(JPanel contentArea) {
        // The flag is read once, so the whole build uses the value it had on entry, even though
        // the last line may flip it.
        boolean initialized = JobReportDialog.initialized;
        setLayout( new BorderLayout());
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout( new BorderLayout());
        JPanel icon = new JPanel();
        icon.setLayout( new BorderLayout());
        FormPanel fPnl = new FormPanel( 20, 20, 20, 20);
        // When the resource lookup throws IOException, the trace is printed; in that case, or when
        // the URL is null, the header simply has no image.
        try {
            URL url = ResourceUnpacker.getResource(strings[3]);
            if ( url != null) {
                Image img = Toolkit.getDefaultToolkit().getImage( url);
                JLabel imageLabel = new JLabel();
                imageLabel.setIcon(new ImageIcon( img));
                fPnl.add(imageLabel, 0, 0);
            }
        } catch ( IOException ex) {
            ex.printStackTrace();
        }

        fPnl.add(new JLabel(getTitle()), 0, 1);
        // Header placement uses strings[1] inside the icon panel and strings[2] in the dialog,
        // while the button bar uses strings[5] and strings[0].
        icon.add( fPnl, strings[1]);
        add( icon, strings[2]);

        add( buttonPane, strings[5]);
        buttonPane.add( control, strings[0]);
        // Only while the flag was false are the content area and the OK and Cancel buttons added
        // and contentPanel replaced; a null contentArea is skipped.
        if ( !initialized) {
            if (contentArea != null) {
                add(contentArea, strings[4]);
                this.contentPanel = contentArea;
            }

            control.add(ok);
            control.add(cancel);
        }
        // Labels, the default button and the listeners are set up in every case, even when the
        // buttons were not added.
        setCancelButtonLabel();
        setOKButtonLabel();
        getRootPane().setDefaultButton( ok);
        ok.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });
        cancel.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        // Closing the window disposes the dialog.
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);
        Lang.setOrientation(  this);
        // When verbose is set, each build flips the shared static flag, so successive builds
        // alternate, and the change affects every job class that reads the flag.
        if ( AResource.verbose) JobReportDialog.initialized = !initialized;
    }

    @Override
    public Dimension getPreferredSize() {
        // With the flag false, the size is raised to at least 470x200: 300x120 becomes 470x200 and
        // 500x150 becomes 500x200. With it true, the width is kept and the height becomes exactly
        // 200 only when the width is under 470.
        boolean initialized = JobReportDialog.initialized;
        Dimension ps = super.getPreferredSize();
        if ( initialized) {
            if ( ps.width < 470) {
                ps.height = 200;
            }
            return ps;
        }
        if ( ps.width < 470) {
            ps.width = 470;
        }
        if ( ps.height < 200) {
            ps.height = 200;
        }
        return ps;
    }

    /**
     * Static and public, shared by JobQueueRegistry, Monitor, ProgressPopupDialog and every dialog
     * instance.
     */
    public static boolean initialized=false;

    private static final String[] strings;

    // decodes the obfuscated string constants
    static {
        // Each character is XORed with a key chosen by its index mod 5 (21, 98, 116, 19, 95,
        // repeating), and each result is interned.
        String[] encoded = { "", "", "", "", "", "" };
        String[] ss = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 19;
                        break;
                    default:
                        key = 95;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
