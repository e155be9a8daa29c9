/*
 * Declares a foot switch that is opened on a named port, closed, and notifies the listeners
 * registered with it.
 */
package com.miroria.api.footswitch;

public interface FootSwitch {

  public boolean initialize(String portName);
  public void close();
  public void addFootSwitchListener(FootSwitchListener l);
  public void removeFootSwitchListener(FootSwitchListener l);

}
