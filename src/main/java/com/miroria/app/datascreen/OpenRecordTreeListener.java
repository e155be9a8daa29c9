/*
 * Opens a DueDateDialog over the owner's frame with the frame's record tree, then has the frame
 * check its screens once setVisible returns.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenRecordTreeListener implements ActionListener
{
  OpenRecordTreeListener(DataScreenPanel owner) {this.owner=owner;}
  public void actionPerformed(ActionEvent e)
  {
    new DueDateDialog(DataScreenPanel.getFrame(owner),owner.frame.getRecordTree()).setVisible(true);
    owner.frame.CheckScreens(false,false);
  }
  final DataScreenPanel owner;
}
