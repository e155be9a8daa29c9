/*
 * Lays out a result frame when it opens and releases its table and model when it closes. On
 * opening, the frame is maximized inside a parent smaller than 800x600 or sized to two thirds of
 * the parent, and then placed off center. On closing, the model is closed, the table is detached,
 * and the owning QueryFrame is told which result closed.
 */
package com.miroria.app.query;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

class ResultFrameListener extends InternalFrameAdapter {
  final ResultFrame frame;

  ResultFrameListener(ResultFrame resultFrame) {
    frame = resultFrame;
  }

  public void internalFrameOpened(InternalFrameEvent evt) {
    final int finalZero = QueryFrame.flag;
    Dimension parentSize = frame.getParent().getSize();

    if (finalZero != 0 || parentSize.width < 800 || parentSize.height < 600) {

      try {
        frame.setMaximum(true);
      } catch (Exception ex) {
      }
      if (finalZero != 0) {
        Dimension s = frame.getSize();

        frame.setLocation((parentSize.width - s.width) / 2 - 40,
            (parentSize.height - s.height) / 2 + 60);
      }
    } else {
      frame.setSize(parentSize.width * 2 / 3, parentSize.height * 2 / 3);
      Dimension s = frame.getSize();

      // The frame sits 40 px left of center and 60 px below it, so a 1200x900 parent gives an
      // 800x600 frame at (160, 210).
      frame.setLocation((parentSize.width - s.width) / 2 - 40,
          (parentSize.height - s.height) / 2 + 60);
    }
    frame.table.requestFocus();

    int i = 0;
    TableColumnModel cm = frame.table.getColumnModel();

    // Sums the preferred column widths so the total can be compared with the frame width.
    for (int j = 0; finalZero != 0 || j < frame.table.getColumnCount(); j++) {
      i += cm.getColumn(j).getPreferredWidth();
      if (finalZero != 0)
        break;
    }

    // Let the columns fill the frame when they are narrower than it
    if (finalZero != 0 || i < frame.getSize().width) {
      frame.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

  }

  public void internalFrameClosing(InternalFrameEvent evt) {
    // The model is closed before its references are dropped, and the table gets an empty model so
    // it stops holding the old one.
    frame.model.close();
    frame.table.setModel(new DefaultTableModel());
    frame.table = null;
    frame.model = null;
    frame.tableHeader.setTable(null);
    QueryFrame ownerFrame = frame.owner;
    // resultClosed, given this frame's index, is called only while the owning frame is still
    // visible.
    if (QueryFrame.flag == 0) {
      if (ownerFrame.isVisible())
        frame.owner.resultClosed(frame.index);
      frame.owner = null;
    }
  }
}
