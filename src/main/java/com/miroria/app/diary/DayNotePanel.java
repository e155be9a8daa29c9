/*
 * Shows a clinic's day note for the date chooser's start day as bold, wrapped text in a fixed-size
 * panel, and shows the full note as an HTML tooltip when the text does not fit. The constructor
 * loads the note and registers a DayNoteChangeListener on the data layer and a
 * DayNoteMouseListener on the panel. With a network licence it also starts a repeating 5-second
 * Swing Timer that drives a PanelActionListener, and removeNotify stops that timer. paintComponent
 * sets the overflowing flag that getToolTipText reads. refreshNote reloads the note and queues a
 * DayNoteRepaintTask only when the text has changed.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.DayNote;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.diary.daychooser.DayChooserDataLayer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.sql.Date;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

class DayNotePanel
        extends JPanel {
    int clinicId;
    int width;
    int height;
    DayNote dayNote;
    DayChooserDataLayer dataLayer;
    Date date;
    /**
     * Set by paintComponent when a wrapped line would go below the panel's bottom edge, and reset
     * at the start of each paint. getToolTipText returns text only while this is true.
     */
    boolean overflowing = false;
    /**
     * Stays null without a network licence, and removeNotify then returns before stopping
     * anything.
     */
    Timer refreshTimer = null;
    /**
     * Not updated when the note text is empty, because paintComponent returns before it reaches
     * the assignment.
     */
    boolean hasNote = true;

    public DayNotePanel(int width, int clinicId, DayChooserDataLayer dataLayer) {
        this.width = width;
        this.height = 40;
        this.clinicId = clinicId;
        this.dataLayer = dataLayer;
        Calendar calendar = this.dataLayer.getStartDay();
        // Converts the start day's Calendar to a java.sql.Date through its epoch milliseconds,
        // which is the date type DayNote.load takes here.
        this.date = new Date(calendar.getTime().getTime());
        this.dayNote = DayNote.load(this.clinicId, this.date);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.dataLayer.addDayChooseListener(new DayNoteChangeListener(this));
        this.addMouseListener(new DayNoteMouseListener(this));
        this.setBorder(BorderFactory.createEtchedBorder());
        // A non-null tooltip text registers the panel with Swing's ToolTipManager, so
        // getToolTipText(MouseEvent) is asked for the real text on hover.
        this.setToolTipText("");
        if (DiaryFrame.state == 0) {
            // only a network licence shares notes, so only then poll for changes
            if (!MiroriaLicense.isNetworkLicense()) {
                return;
            }
            // Fires every 5000 ms (5 seconds) until removeNotify stops it.
            this.refreshTimer = new Timer(5000, new PanelActionListener(this));
            this.refreshTimer.setRepeats(true);
        }
        this.refreshTimer.start();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        Timer timer = this.refreshTimer;
        // Without a network licence there is no timer, so the method returns here.
        if (DiaryFrame.state == 0 && timer == null) {
            return;
        }
        timer = this.refreshTimer;
        timer.stop();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(this.width, this.height);
    }

    @Override
    public void setPreferredSize(Dimension dimension) {
        // Stores the size that getPreferredSize reports instead of using JComponent's own
        // preferred size. Fractions are truncated, so a width of 120.7 becomes 120.
        this.width = (int) dimension.getWidth();
        this.height = (int) dimension.getHeight();
    }

    @Override
    public void paintComponent(Graphics graphics) {
        int state = DiaryFrame.state;
        super.paintComponent(graphics);
        this.overflowing = false;
        // Text is inset 3 px from the top-left corner, and the wrap width below keeps 3 px free on
        // each side. A 200 px wide panel wraps at 194 px.
        Point point = new Point(3, 3);
        String string = "";
        DayNote dayNote = this.dayNote;
        if (state != 0 || dayNote != null) {
            DayNote dayNote2 = this.dayNote;
            // Newlines become spaces so that LineBreakMeasurer wraps the whole note as a single
            // paragraph.
            string = dayNote2.getNoteText().replace('\n', ' ');
        }
        // With no note or an empty note text, the panel stays blank and overflowing stays false,
        // so no tooltip appears.
        if (string.length() == 0) {
            return;
        }
        AttributedString attributedString = new AttributedString(string);
        attributedString.addAttribute(TextAttribute.FAMILY, strings[0]);
        attributedString.addAttribute(TextAttribute.SIZE, new Float(11.0f));
        attributedString.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        AttributedCharacterIterator attributedCharacterIterator = attributedString.getIterator();
        LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedCharacterIterator, ((Graphics2D) graphics).getFontRenderContext());
        float wrapWidth = (float) (this.getSize().width - 6);
        // Each pass moves y down by the line's ascent to reach its baseline, draws the line, then
        // adds descent plus leading. From y = 3 with an ascent of 11, the first baseline is at 14.
        while (lineBreakMeasurer.getPosition() < string.length()) {
            TextLayout textLayout = lineBreakMeasurer.nextLayout(wrapWidth);
            point.y = (int) ((float) point.y + textLayout.getAscent());
            if (state != 0) break;
            // stop at the first line that no longer fits; the tooltip then shows the whole note
            if (point.y > this.getHeight()) {
                this.overflowing = true;
                break;
            }
            // A right-to-left line is shifted so that it ends at the right edge of the wrap width
            // instead of starting at the left.
            float offsetX = textLayout.isLeftToRight() ? 0.0f : wrapWidth - textLayout.getAdvance();
            textLayout.draw((Graphics2D) graphics, (float) point.x + offsetX, (float) point.y);
            point.y = (int) ((float) point.y + (textLayout.getDescent() + textLayout.getLeading()));
        }
        // hasNote is false when the text matches the second string constant, ignoring case.
        // refreshNote uses the same constant for a missing note.
        this.hasNote = state == 0 && !string.equalsIgnoreCase(strings[1]);
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        int state = DiaryFrame.state;
        // A null return shows no tooltip, so the HTML appears only when the painted text was cut
        // off and a note is loaded.
        if (state == 0 && (!this.overflowing || this.dayNote == null)) {
            return null;
        }
        return this.dayNote.getHTML();
    }

    final void refreshNote() {
        int state = DiaryFrame.state;
        // A missing note counts as the second string constant, so the texts before and after the
        // reload can always be compared.
        String previousText = this.dayNote != null && state == 0
                ? new String(this.dayNote.getNoteText())
                : strings[1];
        this.dayNote = DayNote.load(this.clinicId, this.date);
        String currentText = this.dayNote != null && state == 0
                ? new String(this.dayNote.getNoteText())
                : strings[1];
        // repaint only when the note text has changed
        if (currentText.compareToIgnoreCase(previousText) != 0) {
            // The task is queued on the event dispatch thread instead of being run inline.
            SwingUtilities.invokeLater(new DayNoteRepaintTask(this));
        }
    }

    /**
     * Filled once by the static initializer. Index 0 is the font family for the painted note, and
     * index 1 is the text that counts as no note.
     */
    private static final String[] strings;

    static {
        // string constants are stored XOR-encoded with a key of five values
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key cycles every five characters, so the character at position 7 uses the
                // key for 7 % 5 = 2.
                switch (position % 5) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal constants share one String instance.
            strings[index] = new String(chars).intern();
        }
    }
}
