/*
 * Shows a read-only, scrollable text pane whose content type comes from texts[0]. The constructor
 * sets up the pane once, and setText later swaps in a whole new document. A SummaryShownListener
 * is attached to the panel's component events.
 */
package com.miroria.app.audit;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

class AuditHtmlPanel
extends AuditTabBase {
    JTextPane editor = new JTextPane();

    public AuditHtmlPanel(AuditFrame parent) {
        super(parent);
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(this.editor);
        this.add(scrollPane, texts[1]);
        // The cast requires texts[0] to name a type whose kit is an HTMLEditorKit, or construction
        // fails with a ClassCastException; the kit's style sheet is cleared before setContentType
        // installs that type.
        HTMLEditorKit editorKit = (HTMLEditorKit)this.editor.getEditorKitForContentType(texts[0]);
        editorKit.setStyleSheet(null);
        this.editor.setMargin(new Insets(3, 3, 3, 3));
        this.editor.setEditable(false);
        this.editor.setContentType(texts[0]);
        this.addComponentListener(new SummaryShownListener(this));
    }

    public void setText(String summary) {
        this.editor.setText(summary);
        // Moves the caret back to the start so the scroll pane shows the top of the new text.
        this.editor.setCaretPosition(0);
    }

    private static final String[] texts;

    static {
        // XOR-masked string constants, unmasked once when the class is loaded
        String[] masked = new String[]{"", ""};
        String[] plain = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] cs = masked[n].toCharArray();
            int i = 0;
            // The key repeats every five characters: position 7 gives 7 % 5 = 2, so it is XORed
            // with 17.
            while (i < cs.length) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                cs[i] = (char) (cs[i] ^ mask);
                i++;
            }
            plain[n] = new String(cs).intern();
        }
        texts = plain;
    }

}
