/*
 * Runnable that refreshes the given image browser and then brings the application's main frame to
 * the front.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.AGlobal;

class BrowserRefreshRunnable implements Runnable {
   final ImageBrowser outer;

   BrowserRefreshRunnable(ImageBrowser browser) {
      this.outer = browser;
   }

   @Override
   public void run() {
      this.outer.refresh();
      AGlobal.getFrame().toFront();
   }
}
