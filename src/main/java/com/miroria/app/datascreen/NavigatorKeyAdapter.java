/*
 * Turns key presses into selection changes on the owning navigator. Arrows and plus or minus step
 * through it, Home and F2 jump to the root, End goes to the root's last entry, and Enter selects
 * the block. Recognised keys are consumed; all other keys pass on untouched.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Responds to navigation keys by moving the selection.
 */

class NavigatorKeyAdapter extends KeyAdapter
  {
    final Navigator owner;

    NavigatorKeyAdapter (Navigator owner)
    {
        this.owner = owner;
    }

  /** Listener for keyboard events. */

  public void keyPressed (KeyEvent kEvent)
    {
    // Stays true unless the final else is reached, so only unrecognised keys are left unconsumed.
    boolean fOK = true;

    // In skipChecks mode only the down arrow acts, and it resets the selection to the root instead
    // of moving; this branch returns before consuming anything.
    if (DataFrame.skipChecks)
      {
      if (kEvent.getKeyCode() == KeyEvent.VK_DOWN)
        {
            owner.setSelection (owner.root);
        }
      return;
      }

    if (kEvent.getKeyCode() == KeyEvent.VK_DOWN)
      {
            owner.moveDown();
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_UP)
      {
            owner.moveUp();
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_RIGHT)
      {
            owner.moveRight();
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_LEFT)
      {
            owner.moveLeft();
      }

    else if (kEvent.getKeyChar() == '+')
      {
            owner.moveRight();
      }

    else if (kEvent.getKeyChar() == '-')
      {
            owner.moveLeft();
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_HOME)
      {
            owner.setSelection (owner.root);
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_END)
      {
            owner.setSelection (owner.root.last());
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_ENTER)
      {
            owner.selectBlock();
      }

    else if (kEvent.getKeyCode() == KeyEvent.VK_F2)
      {
            owner.setSelection (owner.root);
      }

    else
      {
      fOK = false;
      }

    if (fOK)
      {
      kEvent.consume();
      }
    }
  }
