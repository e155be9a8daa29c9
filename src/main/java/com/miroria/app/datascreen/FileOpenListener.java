package com.miroria.app.datascreen;

import com.miroria.app.mainframe.ExternalDocs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** This class listens for menu actions. If the action command starts with
 the expected prefix, the file named in the rest of the command is opened.
 */
class FileOpenListener implements ActionListener {
    private static final String prefix = decode("");
    final DocsMenuListener owner;

    FileOpenListener(DocsMenuListener owner){this.owner=owner;}

    @Override
    public void actionPerformed(ActionEvent event) {
        String path=event.getActionCommand();
        if(!path.startsWith(prefix)) return;
        ExternalDocs.openFile(event.getActionCommand().substring(4));
    }

    // Decodes an obfuscated string literal
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i<chars.length)
        {
            int key;
            switch(i%5)
            {
                case 0: key = 29; break;
                case 1: key = 45; break;
                case 2: key = 31; break;
                case 3: key = 66; break;
                default: key = 106;
            }
            chars[i] = (char)(chars[i]^key);
            i++;
        }
        return new String(chars).intern();
    }
}
