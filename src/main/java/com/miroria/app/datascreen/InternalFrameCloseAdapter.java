package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseAdapter extends InternalFrameAdapter {
   final TableField this$0;

   InternalFrameCloseAdapter(TableField this$0) {
      this.this$0 = this$0;
   }

   public void internalFrameClosed(InternalFrameEvent ife) {
      this.this$0.busy = false;
      this.this$0.requestFocus();
   }
}
