package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DScreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listens for the focus getting to the checkbox panel to display its
 * information block when highlighted.
 */

class DScreenFocusListener extends FocusAdapter
  {
    final ScreenCheckBox owner;

    DScreenFocusListener (ScreenCheckBox owner)
    {
        this.owner = owner;
    }

  public void focusGained (FocusEvent e)
    {
    DScreen screen = owner.screen;

    if (DataFrame.skipChecks || (screen != null))
            {
      owner.screen.setRectVisible (owner);
            }
    }
  }
