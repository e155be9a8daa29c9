/*
 * Asks the delete-episode wizard to re-evaluate its buttons after every edit to the watched
 * document.
 */
package com.miroria.app.mainframe;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EnableButtonsListener implements DocumentListener {
   final DeleteEpisodeWizard wizard;
   final CountWizardPanel panel;

   EnableButtonsListener(CountWizardPanel panel, DeleteEpisodeWizard wizard) {
      this.panel = panel;
      this.wizard = wizard;
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.wizard.enableButtons();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.wizard.enableButtons();
   }

   /**
    * Attribute changes are treated like insertions and removals, so all three document event kinds
    * trigger the same re-evaluation.
    */
   @Override
   public void changedUpdate(DocumentEvent event) {
      this.wizard.enableButtons();
   }
}
