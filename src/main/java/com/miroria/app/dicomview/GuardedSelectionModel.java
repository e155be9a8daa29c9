/*
 * List selection model that passes change notifications on to listeners only while DCMImage.mode
 * is zero. In any other mode the notification is dropped and no listener hears of it.
 */
package com.miroria.app.dicomview;

import javax.swing.DefaultListSelectionModel;

class GuardedSelectionModel extends DefaultListSelectionModel
{
  private boolean firing = true;

  @Override
  protected void fireValueChanged(int from, int to, boolean isAdjusting)
  {
    if (DCMImage.mode == 0)
      if (this.firing)
      {
        super.fireValueChanged(from, to, isAdjusting);

        if (DCMImage.mode == 0)
          return;
      }

    this.firing = true;
  }
}
