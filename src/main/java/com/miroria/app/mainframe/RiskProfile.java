/*
 * Forwards every action event to the panel's performAction, ignoring the event's details.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RiskProfile implements ActionListener
{
   final ActionPanel panel;

   RiskProfile( ActionPanel panel ) { this.panel = panel; }

   public void actionPerformed(ActionEvent ev)
   {
      panel.performAction();
   }
}
