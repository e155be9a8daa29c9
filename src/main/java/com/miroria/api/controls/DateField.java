/*
 * Text field for a date that keeps a java.sql.Date in step with its text, using one DateParser
 * shared by every instance. syncDateFromText parses the text and, when the calendar day changes,
 * updates date and calls every registered DateChangeListener. validateInput rejects non-empty text
 * that left date null with an error dialog, and otherwise rewrites valid text in the parser's
 * format. The updating flag is raised around that rewrite so that syncDateFromText ignores it.
 */
package com.miroria.api.controls;

import com.miroria.api.controls.resource.Resource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.FocusGrabber;
import com.miroria.api.utils.Lang;

import java.awt.Cursor;
import java.awt.Dimension;
import java.sql.Date;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DateField extends ATextField
{

    /**
     * Loads the shared res bundle for the current locale only when
     * Lang.resourceRequiresLoading(res) says it is needed, so every instance reads that one static
     * bundle.
     */
    public DateField()
    {
        value = "";
        updating = false;
        if(!BasicFreeDialog.bypassFlag)
        {
            if(Lang.resourceRequiresLoading(res))
                res = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            setDoubleBuffered(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            setColumns(10);
        }
        // Focus, document and mouse handlers are attached after the text settings, each given this
        // field.
        addFocusListener(new DateFieldFocusHandler(this));
        DateFieldDocumentListener datefielddocumentlistener = new DateFieldDocumentListener(this);
        getDocument().addDocumentListener(datefielddocumentlistener);
        addMouseListener(new DateFieldMouseHandler(this));
    }

    /**
     * Returns the stored object itself rather than a copy. syncDateFromText may later change its
     * time in place, so a held reference follows later edits until date is set to null or a new
     * object.
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Only rewrites the text: null clears it, and otherwise the parser's format of date1 is
     * applied when it differs from the current text. An equal text causes no document change, and
     * date itself is not assigned here.
     */
    public void setDate(java.util.Date date1)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
label0:
        {
            if(!bypass)
            {
                if(date1 != null)
                    break label0;
                setText("");
            }
            if(!bypass)
                return;
        }
        String s = parser.format(date1, false);
        String text = s;
        if(!bypass)
        {
            // A null format result leaves the text unchanged.
            if(text == null)
                return;
            text = s;
        }
        if(!text.equals(getText()))
            setText(parser.format(date1, false));
    }

    /**
     * The Vector is created on the first add. The same listener may be added twice and is then
     * called twice.
     */
    public void addDateChangeListener(DateChangeListener datechangelistener)
    {
        Vector<DateChangeListener> list = listeners;
        if(!BasicFreeDialog.bypassFlag)
        {
            if(list == null)
                listeners = new Vector<DateChangeListener>();
            list = listeners;
        }
        list.addElement(datechangelistener);
    }

    /**
     * Does nothing before any listener was added; removeElement drops only the first matching
     * entry.
     */
    public void removeDateChangeListener(DateChangeListener datechangelistener)
    {
        Vector<DateChangeListener> list = listeners;
        if(!BasicFreeDialog.bypassFlag)
        {
            if(list == null)
                return;
            list = listeners;
        }
        list.removeElement(datechangelistener);
    }

    /**
     * Calls listeners in the order they were added, on the calling thread, passing date1, which
     * may be null.
     */
    public void fireDateChanged(java.util.Date date1)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        Vector<DateChangeListener> list = listeners;
        if(!bypass)
        {
            if(list == null)
                return;
            list = listeners;
        }
        Enumeration<DateChangeListener> enumeration = list.elements();
        while(enumeration.hasMoreElements())
        {
            DateChangeListener datechangelistener = enumeration.nextElement();
            datechangelistener.DateChanged(date1);
            if(bypass)
                break;
        }
    }

    /**
     * Raises only the width, to at least 80 pixels; the height from the superclass is kept.
     */
    public Dimension getMinimumSize()
    {
        Dimension dimension = super.getMinimumSize();
        if(!BasicFreeDialog.bypassFlag)
        {
            if(dimension.width < 80)
                dimension.width = 80;
        }
        return dimension;
    }

    /**
     * Empty text always passes, even with no date. Non-empty text fails when syncDateFromText left
     * date null. Valid text is replaced by parser.format(date, false), so input the parser accepts
     * but writes differently ends up in its own format.
     */
    protected boolean validateInput()
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        Date current;
        DateField field;
label0:
        {
            if(getText().length() > 0)
            {
                current = date;
                if(bypass)
                    break label0;
                if(current == null)
                {
                    // The field stays disabled while the modal dialog is open. The message joins
                    // lang[0] with parser.getFormat(), and focus is requested back through
                    // invokeLater after the dialog closes.
                    setEnabled(false);
                    JOptionPane.showMessageDialog(AGlobal.getFrame(), (new StringBuilder()).append(res.getString(lang[0])).append(parser.getFormat()).toString(), res.getString(lang[1]), JOptionPane.ERROR_MESSAGE);
                    setEnabled(true);
                    SwingUtilities.invokeLater(new FocusGrabber(this));
                    return false;
                }
            }
            field = this;
            if(bypass)
            {
                field.updating = false;
                return true;
            }
            current = field.date;
        }
        if(current == null)
            return true;
        String s2 = parser.format(date, false);
        // While updating is true, any syncDateFromText call made during this setText returns at
        // once, so the rewrite leaves date unchanged and fires nothing.
        updating = true;
        setText(s2);
        updating = false;
        return true;
    }

    /**
     * There are four cases, by parse result p and stored date d. If p is null and d is set, d is
     * cleared and listeners get null. If both are null, nothing happens. If p is set and d is
     * null, a new Date copy is stored and fired. If both are set, listeners fire only when the
     * calendar day differs, after p's time is copied into d. So a parse giving another time on d's
     * day leaves d, including its time of day, untouched.
     */
    void syncDateFromText()
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        DateField field = this;
        if(!bypass)
        {
            if(field.updating)
                return;
            field = this;
        }
        String s1 = field.getText();
        java.util.Date parsed = parser.parse(s1);
        java.util.Date date2 = parsed;
        if(!bypass)
        {
            if(date2 == null)
            {
                date2 = date;
                if(!bypass)
                {
                    if(date2 != null)
                    {
                        date = null;
                        fireDateChanged(date);
                        if(!bypass)
                            return;
                    }
                    date2 = parsed;
                }
            } else
            {
                date2 = parsed;
            }
        }
        if(!bypass)
        {
            if(date2 != null)
            {
                date2 = date;
                if(!bypass)
                {
                    if(date2 == null)
                    {
                        // A fresh java.sql.Date copy, so the parser's returned object is never
                        // kept.
                        date = new Date(parsed.getTime());
                        fireDateChanged(date);
                        if(!bypass)
                            return;
                    }
                    date2 = parsed;
                }
            } else
            {
                date2 = parsed;
            }
        }
        if(date2 != null)
        {
            DateField target = this;
            if(!bypass)
            {
                if(target.isSameDay(parsed, date))
                    return;
                // Changes the existing object instead of replacing it, so references returned
                // earlier by getDate see the new value.
                date.setTime(parsed.getTime());
                target = this;
            }
            target.fireDateChanged(date);
        }
    }

    /**
     * Both calendars come from Calendar.getInstance, so day boundaries follow the default time
     * zone, and time of day never affects the result.
     */
    private boolean isSameDay(java.util.Date date1, Date date2)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar.setTime(date1);
        calendar1.setTime(date2);
        // Compares year (1), month (2) and day of month (5) in turn.
        int first = calendar.get(1);
        int second = calendar1.get(1);
        if(!bypass)
        {
            if(first != second)
                return false;
            first = calendar.get(2);
            second = calendar1.get(2);
        }
        if(!bypass)
        {
            if(first != second)
                return false;
            first = calendar.get(5);
            if(bypass)
                return first != 0;
            second = calendar1.get(5);
        }
        if(first != second)
            return false;
        return true;
    }

    /**
     * null whenever the text does not parse; otherwise a java.sql.Date held by this field.
     */
    protected Date date;
    /**
     * Created by addDateChangeListener on first use; null means no listener was ever added.
     */
    protected Vector<DateChangeListener> listeners;
    /**
     * True only while validateInput rewrites the text.
     */
    protected boolean updating;
    protected String value;
    /**
     * Shared by all fields and loaded by the constructor when needed.
     */
    public static AResource res;
    /**
     * One parser for all instances, created at the end of class initialization.
     */
    protected static DateParser parser;

    private static final String lang[];

    /**
     * Builds the two-entry lang table one character per pass, with a key picked by position modulo
     * 5; the first outer pass fills slot 0, the second slot 1.
     */
    static
    {
        // Decodes the XOR-obfuscated string table.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
label0:
        while(true)
        {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if(length == 1)
                mode = 0;
            else
                mode = 1;
            while(true)
            {
                if(mode == 0)
                {
                    char[] work = buffer;
                    int at = pos;
                    while(true)
                    {
                        char ch = work[at];
                        int key;
                        switch(pos % 5)
                        {
                        case 0:
                            key = 111;
                            break;
                        case 1:
                            key = 3;
                            break;
                        case 2:
                            key = 68;
                            break;
                        case 3:
                            key = 114;
                            break;
                        default:
                            key = 1;
                            break;
                        }
                        work[at] = (char)(ch ^ key);
                        pos++;
                        if(end != 0)
                            break;
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if(end <= pos)
                {
                    String result = new String(buffer).intern();
                    switch(current)
                    {
                    // Reached after slot 1 is written: this assigns lang and creates the shared
                    // parser, so both exist before any DateField constructor runs.
                    case 0:
                        target[index] = result;
                        lang = decoded;
                        parser = new DateParser();
                        break label0;
                    default:
                        target[index] = result;
                        target = decoded;
                        index = 1;
                        encoded = "";
                        step = 0;
                        continue label0;
                    }
                }
                mode = 0;
            }
        }
    }

}
