/*
 * Declares a component that supplies a Swing configuration panel and a save step.
 */
package com.miroria.api.framework;

import javax.swing.JPanel;

public interface Configurable {
  public JPanel getConfigurationPanel();

  public boolean save();
}
