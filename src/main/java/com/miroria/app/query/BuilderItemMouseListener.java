/*
 * Handles mouse releases on the components of a QBuilderScreen by looking up the ConditionBinding
 * registered for the released component and selecting it in the owner's frame.
 */
package com.miroria.app.query;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

// Click = apply and select in frame; popup trigger = select only.

class BuilderItemMouseListener extends MouseAdapter
{
  final QBuilderScreen owner;

  BuilderItemMouseListener(QBuilderScreen o) {
    owner=o;
  }

  public void mouseReleased(MouseEvent e) {
    JComponent comp=(JComponent)e.getSource();
    ConditionBinding ni=owner.components.getItem(comp);
    // A missing binding, or one whose name is null or empty, clears the frame's selection instead.
    if (ni==null || ni.name==null || ni.name.length()==0)
      owner.frame.select((ConditionBinding)null);
    else {
      if (!e.isPopupTrigger()) {
        ni.apply();
        owner.checkAllValid();
      }
      owner.frame.select(ni);
    }
  }
}
