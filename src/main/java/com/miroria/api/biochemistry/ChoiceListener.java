/*
 * Forwards each new selection of an OptionBox to that box's listener, as its name and selected
 * index; deselections are ignored.
 */
package com.miroria.api.biochemistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ChoiceListener implements ItemListener {

    private final OptionBox box;
    private final Editor editor;


    ChoiceListener(OptionBox box, Editor editor) {
        this.box = box;
        this.editor = editor;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            box.listener.valueChanged(box.getName(), box.getSelectedIndex());
        }
    }
}
