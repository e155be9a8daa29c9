/*
 * Keeps a panel's interface options control enabled only while its interface combo box holds a
 * HISFactory.HISInterfaceHolder item.
 */
package com.miroria.app.setup;

import com.miroria.app.plist.HISFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class InterfaceSelectionListener
    implements ItemListener {
  final PListPanel listPanel;

  InterfaceSelectionListener(PListPanel panel) {
    listPanel = panel;
  }

  public void itemStateChanged(ItemEvent e) {
    // Selection and deselection events both arrive here; a null selection or any other kind of
    // item fails the instanceof test and disables the control.
    boolean isAllowed = listPanel.interfaceCombo.getSelectedItem() instanceof HISFactory.HISInterfaceHolder;
    if (isAllowed) {
      listPanel.interfaceOptionsControl.setEnabled(true);
    } else {
      listPanel.interfaceOptionsControl.setEnabled(false);
    }
  }
}
