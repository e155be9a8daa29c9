/*
 * Links two check boxes in a group access dialog: selecting the box that fires the event also
 * selects the dialog's permission box at index 1, while clearing it leaves that box alone.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.ACheckBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxSelectListener
    implements ItemListener {
  final GroupAccessDialog groupAccessDialog;

  CheckBoxSelectListener(GroupAccessDialog dialog) {
    groupAccessDialog = dialog;
  }

  public void itemStateChanged(ItemEvent e) {
    boolean isSelected = false;
    ACheckBox viewCheck = null;

    // The event source must be an ACheckBox, or this cast throws.
    viewCheck = (ACheckBox)e.getSource();
    PermissionCheckBox viewPermBox = groupAccessDialog.permissionBoxes.get(1);
    isSelected = viewCheck.isSelected();
    if (isSelected) {
      viewPermBox.setSelected(true);
    }
  }
}
