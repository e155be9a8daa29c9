/*
 * A named Swing action that, when triggered, calls showOverview on the frame of its
 * DataScreenPanel.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* @exclude
*/
class ShowOverviewAction extends AbstractAction {
     final DataScreenPanel outer;

    ShowOverviewAction(DataScreenPanel aPanel, String name) {
        super(name);
        this.outer = aPanel;
    }

    public void actionPerformed(ActionEvent event) {
        outer.frame.showOverview();
    }
}
