/*
 * Popup menu listener that clears the viewport's menuOpen flag when the menu is cancelled or about
 * to hide; showing the menu leaves the flag unchanged.
 */
package com.miroria.app.dicomview;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ViewportPopupListener implements PopupMenuListener {
   final DCMViewport outer;

   ViewportPopupListener(DCMViewport viewport) {
      this.outer = viewport;
   }

   @Override
   public void popupMenuCanceled(PopupMenuEvent event) {
      this.outer.menuOpen = false;
   }

   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      this.outer.menuOpen = false;
   }

   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
   }
}
