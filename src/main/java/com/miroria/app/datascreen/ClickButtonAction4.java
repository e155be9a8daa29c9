package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickButtonAction4 extends AbstractAction
{
  ClickButtonAction4(EditorPanel owner) {this.owner=owner;}
  public void actionPerformed(ActionEvent e) {owner.button.doClick();}
  final EditorPanel owner;
}
