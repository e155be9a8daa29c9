package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Interpret change in the text field document.
 */

class DocumentChangeListener implements DocumentListener
  {
    final ButtonPanel2 owner;

    DocumentChangeListener (ButtonPanel2 owner)
    {
        this.owner = owner;
    }

  /** Document inserted text. */

  public void insertUpdate (DocumentEvent e)
    {
    owner.textChanged();
    }


  /** Document removed text. */

  public void removeUpdate (DocumentEvent e)
    {
    owner.textChanged();
    }


  /** Document changed text. */

  public void changedUpdate (DocumentEvent e)
    {
    owner.textChanged();
    }

  }
