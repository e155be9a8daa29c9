/*
 * When the watched internal frame closes, clears the table field's busy flag and then gives
 * keyboard focus back to that field.
 */
package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseAdapter extends InternalFrameAdapter {
   final TableField field;

   InternalFrameCloseAdapter(TableField field) {
      this.field = field;
   }

   public void internalFrameClosed(InternalFrameEvent ife) {
      this.field.busy = false;
      this.field.requestFocus();
   }
}
