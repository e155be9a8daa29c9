/*
 * Builds a text pane whose content type comes from a masked string constant, then swaps in a new
 * document made by that type's editor kit after the kit's style sheet is set to null. The static
 * decode helper runs once, at class load, to produce that constant.
 */
package com.miroria.api.controls;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class ATextPane extends JTextPane
{
    private static final String contentType = decode("");

    public ATextPane()
    {
        super();
        this.setContentType(contentType);
        // The cast requires the kit for contentType to be an HTMLEditorKit; any other kit throws
        // ClassCastException here.
        HTMLEditorKit editorKit = (HTMLEditorKit)this.getEditorKitForContentType(contentType);
        editorKit.setStyleSheet(null);
        // Created after the style sheet change, so the new document comes from the kit as now
        // configured and replaces the pane's current one.
        Document document = editorKit.createDefaultDocument();
        this.setDocument(document);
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

            // The key cycles by index mod 5, so index 7 gives 7 % 5 = 2 and key 47; XOR undoes
            // itself with the same key.
            switch (i % 5)
            {
                case 0:  key = 122; break;
                case 1:  key = 69;  break;
                case 2:  key = 47;  break;
                case 3:  key = 42;  break;
                default: key = 43;  break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
