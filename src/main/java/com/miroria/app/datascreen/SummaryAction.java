package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the summary in the frame of the screen panel. */

class SummaryAction extends AbstractAction
  {
    final ScreenPanel owner;

    /** Sets the action name. */

    SummaryAction (ScreenPanel owner, String s)
    {
        super (s);
        this.owner = owner;
    }

  /** Envoked on use. */

  public void actionPerformed (ActionEvent e)
    {
        owner.getFrame().setSummary ();
    }
  }
