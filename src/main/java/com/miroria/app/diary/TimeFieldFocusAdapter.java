/*
 * Moves the DTimeField's caret to the start each time the field gains focus, matching the caret
 * reset done when a cell edit begins.
 */
package com.miroria.app.diary;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TimeFieldFocusAdapter extends FocusAdapter {

    final DTimeField owner;

    TimeFieldFocusAdapter(DTimeField _owner) {
        super();
        owner = _owner;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        owner.setCaretPosition(0);
    }
}
