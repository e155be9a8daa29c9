/*
 * Swing action that forwards every action event to the frame's help button by calling doClick on
 * it.
 */
package com.miroria.app.audit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickButtonAction extends AbstractAction {

    final AuditFrame frame;

    ClickButtonAction(AuditFrame auditframe) {
        super();
        frame = auditframe;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
    	frame.helpButton.doClick();
    }
}
