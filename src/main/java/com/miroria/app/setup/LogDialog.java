/*
 * A log window owned by a parent dialog, with a text area that wraps at word boundaries. Callers
 * add entries with appendText, which puts a separator before each entry except the first.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.BasicDialog;

import javax.swing.JTextArea;

import org.hs.formlayout.FormPanel;

class LogDialog extends BasicDialog
{
    JTextArea textArea = new JTextArea(10, 80);
    final ParentDialog owner;

    private static final String[] strings;
    static
    {
        // each string is XOR-decoded with a cycle of five keys
        final String[] st = new String[]
        {   "",
            ""
        };

        StringBuilder[] sb = new StringBuilder[st.length];
        for (int i = 0; i < st.length; i++)
        {
            sb[i] = new StringBuilder();
            char[] carray = st[i].toCharArray();
            int p = 0;
            for (char c : carray)
            {
                switch (p % 5)
                {
                case 0: c ^= 75; break;
                case 1: c ^= 30; break;
                case 2: c ^= 48; break;
                case 3: c ^= 40; break;
                default: c ^= 70; break;
                }
                sb[i].append(c);
                p++;
            }
            st[i] = sb[i].toString();
        }
        strings = st;
    }

    LogDialog(final ParentDialog ownerDialog)
    {
        super(ownerDialog, SetupDialog.getResource().getString(strings[1]));
        owner = ownerDialog;
        FormPanel panel = (FormPanel)getContentPanel();
        panel.add(textArea, 1, 1);
        // Users cannot edit the text, so only appendText changes it.
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // pack sizes the dialog around the text area's 10 rows by 80 columns.
        pack();

    }

    void appendText(final String text)
    {
        // The check uses the current text rather than a counter, so appending a and then b gives
        // a, separator, b. If an empty entry is appended first, the text stays empty and the next
        // entry again gets no separator.
        if (textArea.getText().length() > 0)
            textArea.append(strings[0]);
        textArea.append(text);
    }


}
