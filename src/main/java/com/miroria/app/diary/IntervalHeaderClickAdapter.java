/*
 * When the header of column 3 is clicked, adds a new interval at the top of the setup's detail
 * table. The interval is sized to fit between the diary's start time and the first existing
 * interval.
 */
package com.miroria.app.diary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IntervalHeaderClickAdapter extends MouseAdapter {
    final DiarySetup setup;

    IntervalHeaderClickAdapter(DiarySetup diarySetup) {
        super();
        this.setup = diarySetup;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        int flag = DiaryFrame.state;
        int x = event.getX();
        int idx = setup.detailTable.getTableHeader().getColumnModel().getColumnIndexAtX(x);
        if (flag != 0) {
            if (idx != 3) {
                return;
            }
        } else {
            if (idx != 3) {
                return;
            }
            if (event.getClickCount() != 1) {
                return;
            }
        }

        // A missing start field or end field falls back to 0 or 1440, so the range covers a whole
        // day in minutes.
        int startMinutes = 0;
        DTimeField startField = setup.startField;
        if (flag != 0) {
            startMinutes = startField.getTime().getMinutes();
        } else if (startField != null) {
            startMinutes = setup.startField.getTime().getMinutes();
        }

        int endMinutes = 1440;
        DTimeField endField = setup.endField;
        if (flag != 0) {
            endMinutes = endField.getTime().getMinutes();
        } else if (endField != null) {
            endMinutes = setup.endField.getTime().getMinutes();
        }

        DiarySetup.IntervalTableModel tableModel = (DiarySetup.IntervalTableModel) setup.detailTable.getModel();
        int rowCount = tableModel.getRowCount();

        // New interval ends before the first existing one (leaving 30 minutes if there is room)
        int newEnd;
        if (flag != 0) {
            newEnd = rowCount;
        } else if (rowCount > 0) {
            // Column 0 of the first row is read as an Integer start time in minutes.
            int firstStart = ((Integer) tableModel.getValueAt(0, 0)).intValue();
            newEnd = firstStart;
            if (firstStart - startMinutes > 30) {
                newEnd = firstStart - 30;
            }
        } else {
            newEnd = endMinutes;
        }

        // Example: a start of 480, a first interval at 600 and an end of 1080 give newEnd 570,
        // actualEnd 570 and the row (480, 570, 30). A first start of 500 gives (480, 500, 20),
        // because only 20 minutes are left.
        int actualEnd = Math.min(newEnd, endMinutes);
        int minDuration = Math.min(actualEnd - startMinutes, 30);
        int gap = actualEnd - startMinutes;
        // If the first interval starts at or before the start time, the gap is not positive and no
        // row is inserted.
        if (gap > 0) {
            tableModel.insertRow(0, startMinutes, actualEnd, minDuration);
        }
    }
}
