package com.miroria.app.query;

import java.awt.Dimension;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumnModel;

/**
 * On the query frame's first activation, this listener sizes and centers the frame, sets the
 * table's column widths, removes the close button when the frame is not closable, and focuses the
 * table. owner.initialized keeps later activations from repeating this setup.
 */
class QueryFrameActivationListener extends InternalFrameAdapter {
  final QueryFrame owner;

  QueryFrameActivationListener(QueryFrame frame) {
    owner = frame;
  }

  public void internalFrameActivated(InternalFrameEvent evt) {
    final int finalZero = QueryFrame.flag;
    boolean initialized = owner.initialized;

    // Size and lay out the frame only on its first activation
    if (finalZero != 0 || !initialized) {
      if (finalZero != 0 || !owner.isMaximum()) {
        Dimension parentSize = owner.getParent().getSize();

        // A parent smaller than 800x600 gets a maximized frame, while a larger parent, say
        // 1200x900, gets an 800x600 frame centered at (200, 150).
        if (finalZero != 0 || parentSize.width < 800 || parentSize.height < 600) {

          try {
            // If maximizing fails, the frame simply keeps its current size.
            owner.setMaximum(true);
          } catch (Exception ex) {
          }
        } else {
          owner.setSize(parentSize.width * 2 / 3, parentSize.height * 2 / 3);
        }
        Dimension querySize = owner.getSize();

        owner.setLocation((parentSize.width - querySize.width) / 2,
            (parentSize.height - querySize.height) / 2);

      }

      int width = owner.table.getSize().width;

      TableColumnModel cm = owner.table.getColumnModel();

      // The columns split the table width 4:1:1, so a 600 px table gives widths of 400, 100 and
      // 100.
      cm.getColumn(0).setWidth(width * 2 / 3);
      cm.getColumn(1).setWidth(width / 6);
      cm.getColumn(2).setWidth(width / 6);

      boolean flag = owner.isClosable();
      if (finalZero != 0 || !flag) {
        owner.buttonPanel.remove(owner.closeButton);
      }
      owner.initialized = true;
      owner.table.grabFocus();
    }
  }
}
