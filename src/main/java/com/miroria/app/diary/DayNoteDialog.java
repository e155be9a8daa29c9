/*
 * Builds a dialog that edits the free text of one DayNote. The constructor titles it with the
 * note's clinic name and full date, lays out a wrapping text area, and fills that area from the
 * note unless told to start clear. OK copies the text back into the note and writes it before the
 * base dialog's own OK handling runs.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.DayNote;
import com.miroria.api.utils.AGlobal;

import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.JScrollPane;

import org.hs.formlayout.FormPanel;

class DayNoteDialog extends BasicDialog {
    final DayNotePanel panel;
    OverwritableTextArea noteArea;
    DayNote note;

    private static final String titleKey = decode("");

    // Resource key is stored with each char XORed against a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {27, 79, 12, 85, 40};
        char[] chars = encoded.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            chars[idx] = (char) (chars[idx] ^ key[idx % 5]);
        }
        return new String(chars).intern();
    }

    public DayNoteDialog(DayNotePanel panel, DayNote note, boolean clear) {
        super(AGlobal.getFrame(), "");
        this.panel = panel;
        if (DiaryFrame.state == 0) {
            if (note == null) {
                return;
            }
            this.note = note;
        }

        // The clinic is looked up by the note's clinic id only to get its name for the title, and
        // the cast expects the store to return a Clinic.
        Clinic clinic = (Clinic) new SqlClinicStore().getItem(note.getClinicId());
        // Style 0 is DateFormat.FULL. The pattern's first placeholder gets the clinic name and the
        // second gets the formatted date.
        DateFormat df = DateFormat.getDateInstance(0);
        String title = MessageFormat.format(DiaryFrame.getResource().getString(titleKey), new Object[]{clinic.getName(), df.format(note.getDate())});
        this.setTitle(title);

        noteArea = new OverwritableTextArea(5, 40);
        noteArea.setLineWrap(true);
        // Line wrapping makes horizontal scrolling unneeded, so only the vertical bar is shown.
        JScrollPane scrollPane = new JScrollPane(noteArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        FormPanel formPanel = (FormPanel) this.getContentPanel();
        formPanel.add(scrollPane, 1, 1);

        this.pack();

        DayNoteDialog self = this;
        if (DiaryFrame.state == 0) {
            self.setResizable(false);
            boolean shouldLoad = !clear;
            // When clear is true, loading is skipped and the setText below leaves the area empty.
            if (shouldLoad) {
                self.loadNote();
                if (DiaryFrame.state == 0) {
                    return;
                }
            }
            self = this;
        }

        self.noteArea.setText("");
    }

    @Override
    public void onOK() {
        String text = noteArea.getText();
        note.setNoteText(text);
        note.write();
        super.onOK();
    }

    void loadNote() {
        int flag = DiaryFrame.state;
        noteArea.setText("");

        // Lines are joined with a newline between them and none after the last, so {"a", "b"}
        // becomes "a\nb". A null array leaves the area empty.
        String[] lines = note.getLines();
        if (lines == null) return;

        for (int idx = 0; idx < lines.length; idx++) {
            if (idx > 0) {
                noteArea.append("\n");
            }
            noteArea.append(lines[idx]);
            if (flag != 0) {
                break;
            }
        }
    }
}
