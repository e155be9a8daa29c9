/*
 * Opens a newly created property editor window each time the action fires. The owner panel is
 * stored but not used here.
 */
package com.miroria.app.mainframe;

import com.miroria.app.setup.PropertyEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener opens the property editor.
 */
class PropertyEditorAction
        implements ActionListener {
    final ActionPanel owner;

    PropertyEditorAction(ActionPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        new PropertyEditor().setVisible(true);
    }
}
