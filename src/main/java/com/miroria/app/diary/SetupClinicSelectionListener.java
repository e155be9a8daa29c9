/*
 * Makes the row selected in the setup's clinic table the setup's current Clinic criterion and
 * refreshes its option editor.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SetupClinicSelectionListener implements ListSelectionListener
{
    final DiarySetup setup;

    SetupClinicSelectionListener(DiarySetup setup)
    {
        this.setup = setup;
    }

    public void valueChanged(ListSelectionEvent ev)
    {
        Object source = ev;
        // With state 0, adjusting events are skipped and an empty selection changes nothing; the
        // lowest selected row is used.
        if(DiaryFrame.state == 0) {
            if(ev.getValueIsAdjusting())
                return;
            source = ev.getSource();
        }
        ListSelectionModel model = (ListSelectionModel)source;
        int selected = model.isSelectionEmpty() ? 1 : 0;

        if(DiaryFrame.state == 0) {
            if(selected != 0)
                return;
            selected = model.getMinSelectionIndex();
        }
        int clinicid = this.setup.currentIndex;

        // The clinic id, taken from column 2, is read only while currentIndex is 0; otherwise the
        // event is dropped.
        if(DiaryFrame.state == 0) {
            if(clinicid != 0)
                return;
            clinicid = ((Integer)this.setup.intervalTable.getModel().getValueAt(selected, 2)).intValue();
        }

        // Column 0 holds the clinic name.
        String name = (String)this.setup.intervalTable.getModel().getValueAt(selected, 0);

        this.setup.criterion = new Clinic(clinicid, name);
        this.setup.updateOptionEditorPanel();
    }
}
