/*
 * Input verifier that lets focus leave a component only when the owning cell editor's
 * Validate(true) returns true.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidatingInputVerifier extends InputVerifier
{
  ValidatingInputVerifier(CellEditor owner) {this.owner=owner;}
  public boolean verify(JComponent jComponent)
  {
    return owner.Validate(true);
  }
  final CellEditor owner;
}
