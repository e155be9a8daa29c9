/*
 * Undo step for an editor panel. Undoing it cuts the text area's content to what follows the
 * stored offset and sets the title field back to the stored previous text.
 */
package com.miroria.app.datascreen;

import javax.swing.undo.AbstractUndoableEdit;

class TextUndoableEdit extends AbstractUndoableEdit {
    String previousText;
    int offset;
    final EditorPanel editor;

    TextUndoableEdit(EditorPanel editor, String previousText, int offset) {
        this.editor = editor;
        this.previousText = previousText;
        this.offset = offset;
    }

    @Override
    public void undo() {
        // With text "abcdef" and offset 2 the area becomes "cdef". An offset beyond the text
        // length throws StringIndexOutOfBoundsException.
        editor.textArea.setText(editor.textArea.getText().substring(offset));
        editor.titleField.setText(previousText);
    }
}
