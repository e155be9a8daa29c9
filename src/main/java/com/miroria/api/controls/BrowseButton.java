/*
 * A small-margin button that, when pressed, hands its arguments to a BrowseButtonListener bound to
 * a text field and a starting file. Its label is a static string built once during class
 * initialization, before any constructor can run.
 */
package com.miroria.api.controls;

import java.awt.Insets;
import java.io.File;

import javax.swing.JTextField;

public class BrowseButton extends AButton
{

    /**
     * Convenience form for a single s1 value: it is wrapped in a one-element array and passed on,
     * keeping the argument order.
     */
    public BrowseButton(JTextField jtextfield, File file, String s, String s1, String s2)
    {
        this(jtextfield, file, s, new String[] {
            s1
        }, s2);
    }

    public BrowseButton(JTextField jtextfield, File file, String s, String as[], String s1)
    {
        // buttonText is already set here, because static initialization completes before the first
        // instance is built.
        super(buttonText);
        setMargin(new Insets(1, 1, 1, 1));
        // The listener receives this button plus every constructor argument, reordered as s, as,
        // s1, text field, file.
        addActionListener(new BrowseButtonListener(this, s, as, s1, jtextfield, file));
    }

    private static final String buttonText;

    /**
     * Builds buttonText by changing the characters of one string in place, one character per pass,
     * with a key picked by position modulo 5, then interning the result.
     */
    static
    {
        // Decodes the XOR-obfuscated button text.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int mode;
        // A one-character string starts in transform mode; other lengths start with the end check,
        // and the mode then alternates until pos reaches end.
        if(length == 1)
            mode = 0;
        else
            mode = 1;
        while(true)
        {
            if(mode == 0)
            {
                char[] work = buffer;
                int at = pos;
                while(true)
                {
                    char ch = work[at];
                    int key;
                    switch(pos % 5)
                    {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 66;
                        break;
                    }
                    work[at] = (char)(ch ^ key);
                    pos++;
                    if(end != 0)
                        break;
                    work = buffer;
                    at = end;
                }
                mode = 1;
                continue;
            }
            if(end <= pos)
            {
                String result = new String(buffer).intern();
                buttonText = result;
                break;
            }
            mode = 0;
        }
    }

}
