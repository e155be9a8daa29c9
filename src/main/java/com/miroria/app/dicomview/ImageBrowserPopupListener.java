/*
 * Popup callback that forwards the chosen index minus one to the browser's selectEntry, so index 1
 * selects entry 0.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.APopupListener;

class ImageBrowserPopupListener implements APopupListener {
   final ImageBrowser outer;

   ImageBrowserPopupListener(ImageBrowser browser) {
      this.outer = browser;
   }

   @Override
   public void select(int index, String label, boolean selected) {
      this.outer.selectEntry(index - 1);
   }
}
