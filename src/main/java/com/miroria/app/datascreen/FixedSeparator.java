/*
 * A separator whose preferred size is fixed at 200 by 4 pixels, while painting is left entirely to
 * JSeparator.
 */
package com.miroria.app.datascreen;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSeparator;

class FixedSeparator extends JSeparator
{
  FixedSeparator(FlagDialog owner) {
    this.owner=owner;
    setPreferredSize(new Dimension(200,4));
  }

  public void paint(Graphics g)
  {
    super.paint(g);
  }

  final FlagDialog owner;
}
