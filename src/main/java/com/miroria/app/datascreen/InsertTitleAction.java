/*
 * Ctrl+Insert in the editor's text area clicks its + button, so the title goes in exactly as from
 * the button.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InsertTitleAction extends AbstractAction
{
  InsertTitleAction(EditorPanel owner) {this.owner=owner;}
  public void actionPerformed(ActionEvent e) {owner.button.doClick();}
  final EditorPanel owner;
}
