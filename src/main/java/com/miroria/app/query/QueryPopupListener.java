/*
 * Opens a FrameHost for a chosen popup entry and places it on the query frame's desktop in the
 * popup layer, selected and raised above the other frames.
 */
package com.miroria.app.query;

import com.miroria.api.controls.APopupListener;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

class QueryPopupListener implements APopupListener {
   final QueryFrame queryFrame;

   QueryPopupListener(QueryFrame queryFrame) {
      this.queryFrame = queryFrame;
   }

   @Override
   public void select(int index, String text, boolean selected) {
      // Entry 0 is ignored, so only later entries open a frame.
      if (index > 0) {
         FrameHost host = new FrameHost(this.queryFrame);
         // The host is built before it is added, so it is complete when it first appears on the
         // desktop.
         host.build(index);
         // The cast requires the query frame's direct parent to be a JDesktopPane. Any other
         // parent throws ClassCastException.
         JDesktopPane parent = (JDesktopPane)this.queryFrame.getParent();
         parent.add(host, JLayeredPane.POPUP_LAYER);

         try {
            // Selection can be vetoed. The exception is swallowed, so the host is still moved to
            // front and shown.
            host.setSelected(true);
         } catch (Exception e) {
         }

         parent.moveToFront(host);
         host.setVisible(true);
      }
   }
}
