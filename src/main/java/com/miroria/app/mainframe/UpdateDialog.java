/*
 * Checks the page at updateUrl for a newer program version and, if the user agrees, shows that
 * page in a modal dialog. testForUpdate reads the running version, parses the page through
 * VersionMetaParser into a Version, compares the two and asks with a yes/no box before building an
 * UpdateDialog. The constructor then loads the same updateUrl into an editor pane. Both rely on
 * strings and updateUrl, which the static block decodes through unmask and decode when the class
 * is loaded.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.Version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.parser.ParserDelegator;

class UpdateDialog extends JDialog
{
    JPanel contentPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    /**
     * This can use a strings entry because the static block runs before any instance is built.
     */
    AButton okButton = new AButton(strings[4]);

    public UpdateDialog(Frame parent, Version version)
    {
        super(parent, strings[5] + version.getVersionString(), true);
        getContentPane().setLayout(new BorderLayout(2, 2));
        getContentPane().add(contentPanel, strings[3]);
        getContentPane().add(buttonPanel, strings[6]);

        JEditorPane text = new JEditorPane();
        text.setEditable(false);
        JScrollPane scroller = new JScrollPane(text);
        contentPanel.add(scroller);
        scroller.setPreferredSize(new Dimension(750, 400));

        // If the page cannot be loaded, the exception is ignored and the dialog opens with an
        // empty pane.
        try
        {
            text.setPage(new URL(updateUrl));
        }
        catch (Exception ex)
        {
        }
        buttonPanel.add(okButton);
        // Enter in the dialog presses OK, which disposes the dialog through DisposeActionListener.
        getRootPane().setDefaultButton(okButton);

        addWindowListener(new DisposeOnCloseListener(this));
        okButton.addActionListener(new DisposeActionListener(this));

        pack();
        // Centering happens after pack, so the real size is known.
        Dimension screenDim = getToolkit().getScreenSize();
        Dimension dialogDim = getSize();
        int x = (screenDim.width - dialogDim.width) / 2;
        int y = (screenDim.height - dialogDim.height) / 2;
        setLocation(x, y);
        toFront();
        okButton.grabFocus();
        Lang.setOrientation(this);
    }

    public static boolean testForUpdate()
    {
        Version currentVersion = new Version();
        // The running version comes from a table entry, not from the page.
        currentVersion.read(strings[0]);
        Version updateVersion = new Version();
        try
        {
            InputStream updateStream = new URL(updateUrl).openStream();
            if (updateStream == null)
            {
                boolean executed = false;
                return executed;
            }
            VersionMetaParser parser = new VersionMetaParser(updateVersion);
            // VersionMetaParser's callbacks fill updateVersion while the stream is parsed, and the
            // final true tells the parser to ignore any charset declaration in the document.
            new ParserDelegator().parse(new InputStreamReader(updateStream), parser, true);
            updateStream.close();
            // A positive compare means the fetched version is newer; an equal or older version
            // returns false without any dialog.
            int diff = updateVersion.compare(currentVersion);
            if (diff <= 0)
            {
                boolean executed = false;
                return executed;
            }
            String message = MessageFormat.format(MiroriaFrame.getResource().getString(strings[1]), new Object[] { updateVersion.getVersionString() });

            int result = JOptionPane.showConfirmDialog(AGlobal.getFrame(), message, strings[2], JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // 0 is JOptionPane.YES_OPTION; No or closing the box skips the dialog, but the method
            // still returns true because a newer version was found.
            if (result == 0)
            {
                UpdateDialog dialog = new UpdateDialog(AGlobal.getFrame(), updateVersion);
                dialog.setVisible(true);
            }
            boolean executed = true;
            return executed;
        }
        catch (Exception exc)
        {
        }
        // Any failure to open, read or parse the page ends here as false.
        return false;
    }

    private static String updateUrl;
    private static final String[] strings;

    static
    {
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            decoded[i] = decode(unmask(encoded[i]));
        strings = decoded;
        // updateUrl is decoded after the table, in the same way.
        updateUrl = decode(unmask(""));
    }

    // single-character strings get an extra XOR before the keyed decoding
    private static char[] unmask(String s)
    {
        char[] chars = s.toCharArray();
        // Only one-character strings get this extra step, while empty and longer strings pass
        // through unchanged.
        if (chars.length == 1)
            chars[0] ^= 2;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decode(char[] chars)
    {
        int j = 0;
        while (j < chars.length)
        {
            int key;
            switch (j % 5)
            {
            case 0:
                key = 68;
                break;
            case 1:
                key = 64;
                break;
            case 2:
                key = 22;
                break;
            case 3:
                key = 2;
                break;
            default:
                key = 2;
                break;
            }
            // Works in place on the array from unmask, so no copy is made here.
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }
        return new String(chars).intern();
    }
}
