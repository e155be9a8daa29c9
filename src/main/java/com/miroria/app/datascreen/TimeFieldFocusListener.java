/*
 * Handles focus for a time field. On gaining focus, it scrolls the field into view, shows it white
 * and, for a field in a record table, makes its row the current record of the group named before
 * the first '.' in the field's name. On losing focus it restores the editable or read-only
 * background.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TimeFieldFocusListener extends FocusAdapter
{

    final TimeField timeField;

    TimeFieldFocusListener(TimeField TimeField)
    {
        super();
        timeField = TimeField;
    }

    public void focusGained(FocusEvent e)
    {
        // Temporary focus, such as a switch to another window, leaves the field and the current
        // record unchanged.
        if(e.isTemporary()) return;
        DScreen screen = timeField.screen;
        if(screen == null) return;
        timeField.screen.setRectVisible(timeField);
        timeField.setBackground(Color.white);
        if(timeField.rowIndex < 0) return;
        if(timeField.screen == null) return;
        DFrame frame = timeField.screen.getFrame();
        if(frame == null) return;
        if(timeField.screen.getFrame().getRecordTree() == null) return;
        String formName = timeField.getName();
        // Example: name "exam.time" with rowIndex 2 sets record 2 of group "exam"; a name with no
        // '.' or starting with '.' changes no record.
        int split = formName.indexOf('.');
        if(split > 0)
            timeField.screen.getFrame().getRecordTree().setCurrentRecord(formName.substring(0, split), timeField.rowIndex);
    }

    public void focusLost(FocusEvent focusevent)
    {
        if(timeField.isEditable())
            timeField.setBackground(DataScreenPanel.editableBackground);
        else
            timeField.setBackground(AProperties.getSchemeLight());
    }
}
