/*
 * Keeps a reference to its ActionPanel and does nothing with the action events it receives.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* @exclude
*/
class ActionPanelListener implements ActionListener {
     final ActionPanel outer;


    ActionPanelListener(ActionPanel b)
    {
        this.outer=b;
    }

     public void actionPerformed(ActionEvent actionevent)
     {
     }
 }
