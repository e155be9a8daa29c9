package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Checks for validation of the ButtonPanel2.
 */

class ValidationInputVerifier extends InputVerifier
  {
    final ButtonPanel2 owner;

    ValidationInputVerifier (ButtonPanel2 owner)
    {
        this.owner = owner;
    }

  /**
   * Checks to verify if the input values are acceptable to mark as "valid".
   */

  public boolean verify (JComponent c)
    {
    return owner.Validate (true);
    }
  }
