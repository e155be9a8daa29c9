/*
 * Handles every action event from a ListEditor's buttons and check boxes. It compares the event
 * source by identity with each component field and calls the ListEditor method paired with the
 * first match. A source that matches no field is ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @exclude
 */
class ListEditorActionListener implements ActionListener {
    final ListEditor outer;

    ListEditorActionListener(ListEditor b) {
        this.outer = b;
    }

    public void actionPerformed(ActionEvent e) {
        // An open cell edit is stopped first so that its value reaches the model before the chosen
        // handler reads rows.
        if (outer.table.isEditing())
            outer.table.getCellEditor().stopCellEditing();
        Object object = e.getSource();
        if (object == outer.insertButton)
            outer.moveUp(e);
        else if (object == outer.deleteButton)
            outer.moveDown(e);
        else if (object == outer.moveUpButton)
            outer.edit(e);
        else if (object == outer.moveDownButton)
            outer.insert2(e);
        else if (object == outer.deleteCheckBox)
            outer.setDeleted2(e);
        else if (object == outer.showHiddenCheckBox)
            outer.showHidden2(e);
        else if (object == outer.defaultCheckBox)
            outer.setDefault2(e);
        else if (object == outer.highlightCheckBox)
            outer.setHighlight2(e);
        else if (object == outer.includeParentCheckBox)
            outer.setIncludeParentText2(e);
        else if (object == outer.editSubmenuButton)
            outer.editSubmenu2(e);
        else if (object == outer.okButton)
            outer.save(e);
        else if (object == outer.cancelButton)
            outer.cancel(e);
    }
}
