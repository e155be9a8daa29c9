/*
 * Window listener that shows the owning validation dialog again as soon as the watched window has
 * closed.
 */
package com.miroria.app.datascreen;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ThirdAdjustListener extends WindowAdapter
{
  ThirdAdjustListener(ValidationDialog owner) {this.owner=owner;}
  public void windowClosed(WindowEvent e) {owner.setVisible(true);}
  final ValidationDialog owner;
}
