/*
 * Recalculates the centile summary panel each time the component becomes visible, by calling
 * Recalc(false) on the panel given at construction.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RecalcOnShowListener extends ComponentAdapter {
     RecalcOnShowListener (CentileSummaryPanel ep) {
         this.ep = ep;
     }

     @Override
     public void componentShown(ComponentEvent ev) {
         ep.Recalc(false);
     }
     final CentileSummaryPanel ep;

}
