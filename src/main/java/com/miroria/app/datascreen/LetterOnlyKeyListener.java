/*
 * Restricts the owner's text field to letters, plus spaces while DataFrame.F is false.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LetterOnlyKeyListener extends KeyAdapter
{
  LetterOnlyKeyListener(ButtonPanel owner) {this.owner=owner;}
  public void keyTyped(KeyEvent e)
  {
    boolean F=DataFrame.F;
    char c=e.getKeyChar();
    if (Character.isLetter(c)||(!F&&Character.isSpaceChar(c)))
    {
      // The character is added by hand at the end of the text, whatever the caret position, and
      // the event is consumed so the field's own insertion never runs; other keys are simply
      // swallowed.
      String s=owner.textField.getText();
      owner.textField.setText(s+c);
      owner.textField.requestFocus();
      e.consume();
    }
    else
    {
      e.consume();
    }
  }
  final ButtonPanel owner;
}
