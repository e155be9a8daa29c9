/*
 * When a choice field gains permanent focus, scrolls it into view on its screen and, if it is tied
 * to a record, makes that record current in the frame's record tree. The record name is the part
 * of the field's name before its first dot.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RecordFocusListener
    extends FocusAdapter
{
    final ChoiceField choiceField;

    RecordFocusListener (ChoiceField p)
    {
        this.choiceField = p;
    }

    @Override
    public void focusGained (FocusEvent event)
    {
        if (choiceField.screen != null)
            if (!event.isTemporary())
            {
                // Scrolling happens only when the choice field itself is the event's source.
                if (event.getSource() == choiceField)
                    choiceField.screen.setRectVisible (choiceField);
                // A negative recordIndex skips the record update.
                if (choiceField.recordIndex >= 0)
                {
                    if (choiceField.screen != null)
                    {
                        final DFrame frame = choiceField.screen.getFrame();
                        if (frame != null)
                        {
                            if (frame.getRecordTree() != null)
                            {
                                final String name = choiceField.getName();
                                final int index = name.indexOf ('.');
                                // A non-empty prefix is required: a name of "visit.date" with
                                // recordIndex 2 makes record 2 of "visit" current, while ".date"
                                // or "date" changes nothing.
                                if (index > 0)
                                    choiceField.screen.getFrame()
                                        .getRecordTree().setCurrentRecord (name.substring (0, index), choiceField.recordIndex);
                            }
                        }
                    }
                }
            }
    }
}
