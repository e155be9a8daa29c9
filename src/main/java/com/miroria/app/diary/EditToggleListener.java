package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The option box turns the due-date field and the week choice on or off. */
class EditToggleListener implements ActionListener {
    final FreeSlotDialog dialog;

    EditToggleListener(FreeSlotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean enabled = dialog.optionCheckBox.isSelected();
        dialog.dateField.setEditable(enabled);
        dialog.optionBox.setEnabled(enabled);
        if (enabled) {
            dialog.dateField.requestFocus();
        }
    }
}
