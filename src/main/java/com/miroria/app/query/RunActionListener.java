/*
 * Action listener that calls execute on the owning ResultFrame's model every time its action
 * fires.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunActionListener implements ActionListener {
    final ResultFrame owner;

    RunActionListener(ResultFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.model.execute();
    }
}
