/*
 * Runnable that moves keyboard focus to the component that follows the owner's component in focus
 * traversal order.
 */
package com.miroria.app.datascreen;

import java.awt.KeyboardFocusManager;

class FocusNextTask3 implements Runnable
{
  FocusNextTask3(ButtonPanel2 owner) {this.owner=owner;}
  public void run()
  {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(owner.component);
  }
  final ButtonPanel2 owner;
}
