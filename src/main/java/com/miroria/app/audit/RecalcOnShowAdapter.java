/*
 * Calls LogHistogramPanel.Recalc(false) every time the component this adapter is registered on
 * becomes visible.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RecalcOnShowAdapter extends ComponentAdapter {
  RecalcOnShowAdapter(LogHistogramPanel p_panel) {
    panel = p_panel;
  }

  final LogHistogramPanel panel;

  @Override
  public void componentShown(ComponentEvent e) {
    panel.Recalc(false);
  }
}
