package com.miroria.api.biochemistry;

import javax.swing.JComboBox;

/**
 * A choice among options in the editor; a new selection is passed to its value listener as the option's index, and
 * the box remembers whether it differs from the selection it was given.
 */
class OptionBox extends JComboBox<String> {

    private static final long serialVersionUID = 1L;

    final Editor editor;
    final ValueChangeListener listener;
    private int initialIndex = -1;

    OptionBox(Editor editor) {
        this(editor, null);
    }

    OptionBox(Editor editor, ValueChangeListener listener) {
        this.editor = editor;
        this.listener = listener != null ? listener : (name, value) -> { };
        addItemListener(new ChoiceListener(this, editor));
    }

    /** Selects an option without counting it as a change. */
    void selectIndex(int index) {
        if (index >= 0 && index < getItemCount()) {
            initialIndex = index;
            setSelectedIndex(index);
        }
    }

    boolean isChanged() {
        return getSelectedIndex() != initialIndex;
    }
}
