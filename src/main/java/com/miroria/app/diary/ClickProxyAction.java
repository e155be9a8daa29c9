/*
 * Forwards any trigger to the picker's cancel button by clicking it, so its listeners run just as
 * they would for a real cancel press.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Button click action proxy.
 */

class ClickProxyAction extends AbstractAction {

    final ApptPickerDialog picker;

    ClickProxyAction(ApptPickerDialog picker, String command) {
        // The command string becomes the action's name.
        super(command);

        this.picker = picker;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        picker.cancelButton.doClick();
    }

}
