package com.miroria.app.mainframe;

import com.miroria.api.controls.Messages;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Restrict the document to 4000 characters. If there is an overflow,
 * the surplus is removed and a sound is played.
 */
class LimitedPlainDocument
        extends PlainDocument {
    final MessageDialog owner;

    LimitedPlainDocument(MessageDialog owner) {
        super();
        this.owner = owner;
    }

    public void insertString(int offs, String s, AttributeSet set)
            throws BadLocationException {
        super.insertString(offs, s, set);
        int len;
        if ((len = getLength()) <= 4000) {
            return;
        }
        remove(4000, len - 4000);
        Messages.sound(1);
    }
}
