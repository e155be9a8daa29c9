/*
 * Sizes the host frame when it first opens so that it fits its content pane. With
 * QueryFrame.controlFlag at 0 and contentPane set, the preferred width grows by the scroll bar's
 * width when the height does not fit. The width then decides between a reduced, maximized frame
 * and a full-height one. Without contentPane the preferred size is used as is.
 */
package com.miroria.app.query;

import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameOpenedAdapter extends InternalFrameAdapter {
   final FrameHost owner;

   FrameOpenedAdapter(FrameHost host) {
      this.owner = host;
   }

   @Override
   public void internalFrameOpened(InternalFrameEvent event) {
      int flag = QueryFrame.controlFlag;
      Dimension preferred = this.owner.getPreferredSize();
      FrameHost host = this.owner;
      if (flag == 0) {
         if (host.contentPane != null) {
            JScrollBar scrollBar = this.owner.scrollPane.getVerticalScrollBar();
            Dimension available = this.owner.contentPane.getSize();
            int wanted = preferred.height;
            int limit = available.height;
            if (flag == 0) {
               // Example: a preferred size of 600x900 in an 800x700 pane is too tall, so a
               // 16-pixel scroll bar makes the width 616. That fits within 800, so the frame
               // becomes 616x698.
               if (wanted > limit) {
                  preferred.width += scrollBar.getWidth();
               }

               wanted = preferred.width;
               limit = available.width;
            }

            // too wide for the available space: shrink and maximize instead
            resize: {
               if (wanted > limit) {
                  this.owner.setSize(preferred.width - 80, available.height - 80);

                  try {
                     this.owner.setMaximum(true);
                     break resize;
                  } catch (Exception e) {
                     if (flag == 0) {
                        break resize;
                     }
                  }
               }

               this.owner.setSize(preferred.width, available.height - 2);
            }

            if (flag == 0) {
               return;
            }
         }

         host = this.owner;
      }

      host.setSize(preferred);
   }
}
