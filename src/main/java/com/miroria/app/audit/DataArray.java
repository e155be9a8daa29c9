/*
 * Holds audit records as a Vector of DataItem and fills it either through an AuditSource, which
 * readData starts behind a wait window, or from a comma-separated text stream. readRecords passes
 * the first line to parseHeader, which maps each header column to one of the names in columnNames,
 * then splits every later line and hands each field to parseField, whose switch on the matched
 * name's position stores the converted value in the DataItem, so parseHeader must run before any
 * parseField call. After each row readRecords derives further values and adds distinct operators
 * and categories to the comparator-sorted sets that the constructor seeds. saveRange writes a
 * header and the records dated inside a range through DataItem's writers, and computeMoMs hands
 * each record to CalcMoMs. saveRange, computeMoMs, readRecords, parseHeader and parseField read
 * the static AuditFrame.loaded once into a local flag; when it is true, loops stop early and
 * parseField's handlers fall through.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AButton;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Counter;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.audit.source.SQLSource;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class DataArray extends Vector<DataItem>
{
    /**
     * Shared text table indexed by number throughout the class, for column names, resource keys,
     * layout positions and the literals that parseField compares field text against; it is filled
     * once by the static block below.
     */
    private static final String[] strings;

    /**
     * Runs when the class initialises, before any instance field initialiser such as columnNames
     * reads from the table, so every index used there must lie inside the encoded array.
     */
    static
    {
        String[] encoded =
        {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int idx = 0; idx < encoded.length; idx++)
        {
            // Each slot keeps the same index as its encoded source, which is what the numeric
            // references elsewhere rely on.
            strings[idx] = decode(encoded[idx]);
        }
    }

    // reverses the XOR scrambling of the string table
    private static String decode(String encoded)
    {
        // The key cycles with the character position: position 0 uses 55, 1 uses 61, 2 uses 8, 3
        // uses 10, 4 uses 66, and position 5 starts over at 55, so position 7 (7 % 5 = 2) is XORed
        // with 8. XOR with the same key applied twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        // Interning lets equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * The position of a name in this array is the case number that parseField switches on, so a
     * header that matches the fifth entry selects case 4; reordering entries changes which
     * DataItem field each column fills. There are 66 entries, positions 0 to 65, and every
     * position has a case label in parseField.
     */
    String[] columnNames =
    {
            strings[73],
            strings[25],
            strings[23],
            strings[31],
            strings[72],
            strings[35],
            strings[42],
            strings[62],
            strings[67],
            strings[85],
            strings[45],
            strings[83],
            strings[60],
            strings[74],
            strings[58],
            strings[28],
            strings[49],
            strings[44],
            strings[71],
            strings[24],
            strings[84],
            strings[40],
            strings[36],
            strings[50],
            strings[47],
            strings[33],
            strings[65],
            strings[80],
            strings[46],
            strings[27],
            strings[30],
            strings[57],
            strings[43],
            strings[21],
            strings[53],
            strings[81],
            strings[37],
            strings[51],
            strings[32],
            strings[22],
            strings[70],
            strings[64],
            strings[26],
            strings[68],
            strings[63],
            strings[82],
            strings[41],
            strings[20],
            strings[75],
            strings[29],
            strings[69],
            strings[56],
            strings[79],
            strings[55],
            strings[78],
            strings[34],
            strings[61],
            strings[77],
            strings[54],
            strings[59],
            strings[39],
            strings[66],
            strings[52],
            strings[26],
            strings[48],
            strings[38]
    };

    /**
     * Epoch zero marks "not set yet": readRecords tests getTime() == 0 to decide whether a row's
     * date becomes firstDate.
     */
    public Date firstDate = new Date(0l);
    public Date lastDate = new Date(0l);
    /**
     * Each of these sets is created by the constructor with the shared comparator and seeded with
     * one resource string before any record is read; readRecords adds to operators and categories.
     */
    public SortedSet<String> operators;
    public SortedSet<String> categories;
    public SortedSet<String> owners;
    public SortedSet<String> products;
    public SortedSet<String> channels;
    public SortedSet<String> labels;
    public SortedSet<String> primaryCodes;
    public SortedSet<String> secondaryCodes;
    public SortedSet<String> groupEntries;
    public SortedSet<String> groupNames;
    public SortedSet<String> locationNames;
    public SortedSet<String> riskLevels;
    public SortedSet<String> months;
    /**
     * Counts how many rows carry each category, fed alongside the categories set in readRecords.
     */
    public Counter categoryCounter = new Counter();
    /**
     * One slot per header column, holding the header text when it matched a known column name and
     * null otherwise; parseField reads it by field position.
     */
    ArrayList<String> headerColumns = new ArrayList<String>();
    ResourceFirstComparator comparator;
    DateParser dateParser;
    /**
     * The database source used by readData to fetch records into this array.
     */
    private AuditSource source = new SQLSource();

    public DataArray()
    {
        // Operator.reset() runs before the sets are built, ahead of the Operator.addOperator calls
        // that readRecords makes while loading.
        Operator.reset();
        // The comparator has to exist before any set is created, because every TreeSet below,
        // including those from newNameSet, is built with it.
        comparator = new ResourceFirstComparator();
        // The synchronized wrapper guards single calls; by the Collections contract, iterating
        // over such a set still needs a manual lock on the set.
        operators = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        operators.add(AuditFrame.getResource().getString(strings[76]));
        categories = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        categories.add(AuditFrame.getResource().getString(strings[76]));
        owners = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        owners.add(AuditFrame.getResource().getString(strings[76]));
        products = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        products.add(AuditFrame.getResource().getString(strings[76]));
        channels = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        channels.add(AuditFrame.getResource().getString(strings[76]));
        labels = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        labels.add(AuditFrame.getResource().getString(strings[76]));
        primaryCodes = newNameSet();
        secondaryCodes = newNameSet();
        groupEntries = newNameSet();
        groupNames = newNameSet();
        locationNames = newNameSet();
        riskLevels = newNameSet();
        months = newNameSet();
        dateParser = new DateParser();
    }

    /**
     * Builds one more synchronized, comparator-sorted set seeded with the same resource string as
     * the sets built inline above.
     */
    private SortedSet<String> newNameSet()
    {
        SortedSet<String> set = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
        set.add(AuditFrame.getResource().getString(strings[76]));
        return set;
    }

    /**
     * Shows a centred wait window with an indeterminate progress bar and passes it to
     * source.getData together with this array; returns false after reporting any exception, and
     * true otherwise, including when AuditFrame.loaded is set and nothing is shown or fetched.
     */
    public boolean readData(AuditFrame auditFrame, Preselect preselect)
    {
        JWindow waitBox = new JWindow(AGlobal.getFrame());
        try
        {
            // The statement is created from the shared connection before the window so that the
            // cancel listener below can be bound to it.
            Statement statement = AGlobal.getConnection().createStatement();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            waitBox.getRootPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            JLabel label = new JLabel(strings[19], SwingConstants.CENTER);
            label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            waitBox.getContentPane().add(label, strings[15]);
            URL url = getClass().getResource(strings[17]);
            label.setIcon(new ImageIcon(url));
            JProgressBar progressBar = new JProgressBar();
            // Indeterminate, because the number of rows a query returns is not known in advance.
            progressBar.setIndeterminate(true);
            waitBox.getContentPane().add(progressBar, strings[18]);
            if (!AuditFrame.loaded)
            {
                // Only for database type 1 does the window get a cancel button, whose
                // StatementCancelListener receives this array and the statement created above.
                if (AProperties.DBType() == 1)
                {
                    AButton cancelButton = new AButton(AuditFrame.getResource().getString(strings[14]));
                    cancelButton.setMnemonic(AuditFrame.getResource().getMnemonic(strings[14]));
                    cancelButton.addActionListener(new StatementCancelListener(this, statement));
                    JPanel cancelPanel = new JPanel();
                    cancelPanel.add(cancelButton);
                    waitBox.getContentPane().add(cancelPanel, strings[16]);
                }
                waitBox.pack();
                // Centres the packed window: on a 1920-pixel-wide screen a 400-pixel window gets x
                // = (1920 - 400) / 2 = 760.
                waitBox.setLocation((screenSize.width - waitBox.getWidth()) / 2, (screenSize.height - waitBox.getHeight()) / 2);
                waitBox.setVisible(true);
                waitBox.toFront();
                // The window is handed to the source rather than closed here, so getData controls
                // it from this point.
                source.getData(waitBox, this, auditFrame, preselect);
            }
        } catch (Exception ex)
        {
            ErrorReport.process(ex, strings[0]);
            return false;
        }
        return true;
    }

    /**
     * Writes a header and every record whose date lies between start and stop, both ends included,
     * because only strictly earlier or strictly later dates are skipped; records without a date
     * are never written. Returns false after reporting any exception.
     */
    boolean saveRange(String fileName, Date start, Date stop)
    {
        // When AuditFrame.loaded is true, the loop returns at the first dated record with whether
        // that record lies before start, without writing it.
        boolean flag = AuditFrame.loaded;
        try
        {
            // The FileOutputStream replaces any existing file of that name, and autoflush is on
            // for the PrintStream built over it.
            PrintStream outStream = new PrintStream(new FileOutputStream(fileName), true, strings[13]);
            DataItem.writeHeader(outStream);
            for (DataItem info : this)
            {
                if (info.date == null)
                    continue;
                boolean before = info.date.before(start);
                if (flag)
                    return before;
                if (before)
                    continue;
                // Example: with start on the 1st and stop on the 31st, a record dated the 31st is
                // written and one dated the next day is skipped.
                if (info.date.after(stop))
                    continue;
                info.writeTo(outStream);
                if (flag)
                    break;
            }
            outStream.flush();
            outStream.close();
        } catch (Exception ex)
        {
            ErrorReport.process(ex, strings[0]);
            return false;
        }
        return true;
    }

    /**
     * Hands each record in order to CalcMoMs.getMoM; when AuditFrame.loaded is true, only the
     * first record is handled.
     */
    void computeMoMs()
    {
        boolean flag = AuditFrame.loaded;
        for (DataItem info : this)
        {
            CalcMoMs.getMoM(info);
            if (flag)
                return;
        }
    }

    /**
     * Opens the named file and delegates to readRecords; a missing file is reported and gives
     * false.
     */
    boolean loadFile(String fileName, JProgressBar progressBar)
    {
        try
        {
            return readRecords(new FileInputStream(fileName), progressBar);
        } catch (FileNotFoundException ex)
        {
            ErrorReport.process(ex, strings[0]);
            return false;
        }
    }

    /**
     * Reads the header line, then one record per non-blank line, and returns false only after
     * reporting an exception, which includes an empty stream, because the null header line makes
     * parseHeader fail. When AuditFrame.loaded is true, the loop condition stops before any record
     * is read.
     */
    boolean readRecords(InputStream inStream, JProgressBar progressBar)
    {
        boolean flag = AuditFrame.loaded;
        try
        {
            BufferedReader input = new BufferedReader(new InputStreamReader(inStream));
            String fieldStr = input.readLine();
            parseHeader(fieldStr);
            // eraIndex numbers group changes and starts at 1; saveGroupId holds the previous row's
            // groupId, with 0 meaning no previous row.
            int eraIndex = 1;
            int saveGroupId = 0;
            int lineCount = 0;
            DataItem info;
            while ((fieldStr = input.readLine()) != null && !flag)
            {
                if (progressBar != null)
                {
                    // The bar advances once per line read, blank lines included, because it is set
                    // before the blank check.
                    progressBar.setValue(++lineCount);
                }
                fieldStr = fieldStr.trim();
                int fieldLen = fieldStr.length();
                if (fieldLen == 0)
                    continue;
                // Quote characters are kept in the field text; parseField strips surrounding
                // markers itself.
                boolean inQuotes = false;
                int startPos = 0;
                int fieldCount = 0;

                info = new DataItem();
                // split on commas that are not inside double quotes
                for (int i = 0; i < fieldStr.length(); ++i)
                {
                    char ch = fieldStr.charAt(i);
                    if (ch == '"')
                    {
                        inQuotes = !inQuotes;
                    } else if (ch == ',' && !inQuotes)
                    {
                        parseField(info, fieldCount++, fieldStr.substring(startPos, i));
                        startPos = i + 1;
                    }
                }
                // The text after the last comma becomes the final field, so a trailing comma
                // yields one empty last field.
                parseField(info, fieldCount, fieldStr.substring(startPos));
                // A row with risk level 2 is raised to 3 when its severity is above 1; both values
                // come from parseField.
                if (info.riskLevel == 2 && info.severity > 1)
                {
                    info.riskLevel = 3;
                }
                if (info.date != null)
                {
                    // firstDate is taken from the first dated row and lastDate from the last dated
                    // row in file order, not from the earliest and latest dates.
                    if (firstDate.getTime() == 0L)
                    {
                        firstDate = info.date;
                    }
                    lastDate = info.date;
                }
                if (info.groupId == 0)
                {
                    // A row without a group id gets its 1-based position: size() is read before
                    // addElement, so the fourth row gets 4.
                    info.groupId = size() + 1;
                }
                // id and caseId always end up equal to groupId, and age copies years, which case
                // 37 of parseField may have computed.
                info.id = info.caseId = info.groupId;
                info.age = info.years;
                // Only rows without a positive index from the file are numbered. Trace: group 5
                // first gets index 1 and eraIndex becomes 2; a second group 5 row gets eraIndex,
                // 2; a following group 7 row gets 2 and eraIndex becomes 3.
                if (info.index <= 0)
                {
                    if (info.groupId != saveGroupId)
                    {
                        info.index = eraIndex++;
                    } else
                    {
                        info.index = eraIndex;
                    }
                }
                // Updated for every row, including rows whose index came from the file, so the
                // group-change test always compares with the row just before.
                saveGroupId = info.groupId;
                addElement(info);
                if (info.operatorName != null)
                {
                    Operator.addOperator(info.operatorName, info.operatorCode);
                }
                if (info.operator != null)
                {
                    operators.add(info.operator);
                }
                if (info.category != null)
                {
                    categories.add(info.category);
                    categoryCounter.add(info.category);
                }
                // remaining is the period minus the days DateDiff.getDiff reports between
                // startDate and date; with a period of 30 and a reported 10, it is 20. Rows with a
                // zero or negative period, or either date missing, keep their parsed value.
                if (info.startDate != null && info.date != null)
                {
                    if (info.period > 0)
                    {
                        info.remaining = info.period - DateDiff.getDiff(Calendar.DATE, info.startDate, info.date);
                    }
                }
                if (flag)
                    return true;
            }
        } catch (Exception ex)
        {
            ErrorReport.process(ex, strings[0]);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds headerColumns from the header line; it must run before parseField, which looks
     * columns up here by position.
     */
    void parseHeader(String fieldStr)
    {
        // When AuditFrame.loaded is true, no name is compared and the method returns after the
        // first token, leaving one null slot.
        boolean flag = AuditFrame.loaded;
        headerColumns.clear();
        StringTokenizer headerTokens = new StringTokenizer(fieldStr, "");
        int fieldCount = 0;
        while (true)
        {
            if (headerTokens.hasMoreTokens())
            {
                // A null slot is added first so that the column keeps its position even when its
                // name matches nothing.
                headerColumns.add(null);
                String str = headerTokens.nextToken().trim();
                for (String string : columnNames)
                {
                    if (!flag)
                        if (string.equalsIgnoreCase(str))
                        {
                            // The header text as written is stored, not the columnNames entry;
                            // parseField compares it again ignoring case, so case differences in
                            // the file still match.
                            headerColumns.set(fieldCount, str);
                            if (!flag)
                                break;
                        }
                    if (flag)
                        break;
                }
                ++fieldCount;
                if (!flag)
                    continue;
            }
            return;
        }
    }

    /**
     * Converts one field's text and stores it in the DataItem field that the column's header name
     * selects; fields under an unmatched header are dropped, and any exception thrown while
     * converting leaves the item unchanged from that point on.
     */
    void parseField(DataItem info, int column, String fieldStr)
    {
        // When AuditFrame.loaded is true, a quoted field's text is used as its own name, the
        // search sets i to 1 or 0, and the handlers then run one after another on the same text.
        boolean flag = AuditFrame.loaded;
        try
        {
            String fieldName = null;
            boolean quoted = fieldStr.startsWith("");
            if (!flag)
            {
                // The first and last characters are stripped only when both of the tested markers
                // are present.
                if (quoted && fieldStr.endsWith(""))
                {
                    fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                }
                // A row with more fields than the header makes get throw
                // IndexOutOfBoundsException, which the outer catch absorbs, so the extra fields
                // are dropped.
                fieldName = headerColumns.get(column);
            } else
            {
                fieldName = quoted ? fieldStr : headerColumns.get(column);
            }
            if (fieldName == null)
            {
            } else
            {
                int i = 0;
                while (true)
                {
                    // Linear, case-insensitive search for the first matching name; when nothing
                    // matches, i ends at columnNames.length and reaches the default branch.
                    if (i < columnNames.length)
                    {
                        boolean match = fieldName.equalsIgnoreCase(columnNames[i]);
                        if (flag)
                        {
                            i = match ? 1 : 0;
                            break;
                        }
                        if (!match)
                        {
                            ++i;
                            continue;
                        }
                    }
                    break;
                }
                // each handler returns, or falls through to the next one while the flag is set
                switch (i)
                {
                    case 0:
                    {
                        info.index = Integer.parseInt(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 1:
                    case 34:
                    {
                        // Positions 1 and 34 both fill groupId, so either header name works; when
                        // a row has both columns, the one later in the row wins.
                        info.groupId = Integer.parseInt(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 2:
                    case 35:
                    {
                        // The date must be parsed before case 37 in the same row for years to be
                        // computed from endDate.
                        info.date = dateParser.parse(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 3:
                    {
                        info.years = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 4:
                    case 53:
                    {
                        info.value = Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 5:
                    {
                        info.operatorName = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 6:
                    case 33:
                    {
                        info.operatorCode = Integer.parseInt(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 7:
                    {
                        info.kind = Integer.parseInt(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 8:
                    {
                        info.rate = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 9:
                    case 48:
                    {
                        info.period = Integer.parseInt(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 10:
                    {
                        info.weight = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 11:
                    {
                        // typeA becomes 1 or 2 according to which of the two table literals the
                        // text matches, ignoring case; any other text returns and leaves typeA as
                        // it was.
                        boolean inset = fieldStr.equalsIgnoreCase(strings[7]);
                        if (!flag)
                        {
                            if (inset)
                            {
                                info.typeA = 1;
                                if (!flag)
                                    return;
                            }
                            inset = fieldStr.equalsIgnoreCase(strings[12]);
                        }
                        if (!inset)
                            return;
                        info.typeA = 2;
                        if (!flag)
                            return;
                    }
                    case 12:
                    case 44:
                    {
                        // Same two literals as case 11, but the result goes to typeB.
                        boolean inset = fieldStr.equalsIgnoreCase(strings[7]);
                        if (!flag)
                        {
                            if (inset)
                            {
                                info.typeB = 1;
                                if (!flag)
                                    return;
                            }
                            inset = fieldStr.equalsIgnoreCase(strings[12]);
                        }
                        if (!inset)
                            return;
                        info.typeB = 2;
                        if (!flag)
                            return;
                    }
                    case 13:
                    {
                        info.scoreA = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 14:
                    case 45:
                    {
                        // Columns at positions 14 and 45 are recognised but their values are not
                        // stored.
                        if (!flag)
                            return;
                    }
                    case 15:
                    {
                        info.category = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 16:
                    case 36:
                    {
                        // no return here: always continues into the next handler
                        info.startDate = dateParser.parse(fieldStr);
                    }
                    case 17:
                    case 38:
                    {
                        // Also receives the startDate text from the case above; if
                        // Float.parseFloat rejects it, the exception ends the call with startDate
                        // already set, and if it accepts it, percent is overwritten.
                        info.percent = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 18:
                    case 39:
                    {
                        // A leading digit selects Integer.parseInt: "42" stores 42, while "12A"
                        // throws and leaves code unchanged without trying parseCode. Other text
                        // goes to DataItem.parseCode, and empty text fails at charAt(0) and leaves
                        // code unchanged.
                        if (Character.isDigit(fieldStr.charAt(0)))
                        {
                            info.code = Integer.parseInt(fieldStr);
                            if (!flag)
                                return;
                        }
                        info.code = DataItem.parseCode(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 19:
                    case 40:
                    {
                        info.tag = DataItem.parseTag(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 20:
                    {
                        // mode becomes 1 when the text starts with either of the two prefixes
                        // tested; otherwise it keeps its value.
                        boolean active = fieldStr.startsWith("");
                        if (!active)
                        {
                            if (!flag)
                                active = fieldStr.startsWith("");
                            if (!active)
                                return;
                        }
                        info.mode = 1;
                        if (!flag)
                            return;
                    }
                    case 21:
                    case 46:
                    case 64:
                    {
                        info.factor = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 22:
                    case 47:
                    case 65:
                    {
                        info.charge = Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 23:
                    {
                        info.detail = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 51:
                    {
                        info.bias = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 24:
                    {
                        info.volume = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 25:
                    {
                        info.total = Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 26:
                    {
                        info.label = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 52:
                    {
                        info.adjust = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 27:
                    case 50:
                    case 54:
                    {
                        // The double is truncated toward zero, so "7.9" stores 7 and "-2.5" stores
                        // -2.
                        info.score = (int) Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 28:
                    {
                        // The risk level is checked again in readRecords, which raises 2 to 3 when
                        // severity is above 1.
                        info.riskLevel = DataItem.parseRisk(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 29:
                    {
                        info.severity = DataItem.parseSeverity(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 30:
                    case 49:
                    {
                        // Unlike most handlers, this one always assigns: text matching neither the
                        // first literal nor strings[9] (case ignored) stores false and clears any
                        // earlier value.
                        boolean flagged = fieldStr.equals("");
                        if (!flag)
                            if (!flagged)
                            {
                                flagged = fieldStr.equalsIgnoreCase(strings[9]);
                            }
                        info.flagged = flagged;
                        if (!flag)
                            return;
                    }
                    case 31:
                    {
                        info.bonus = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 32:
                    {
                        // Prefix tests: text starting with strings[4] gives subKind 1, text
                        // starting with strings[1] gives 2, and anything else leaves subKind
                        // unchanged; case 43 may also set subKind, and the later column wins.
                        boolean start = fieldStr.startsWith(strings[4]);
                        if (!flag)
                        {
                            if (start)
                            {
                                info.subKind = 1;
                                if (!flag)
                                    return;
                            }
                            start = fieldStr.startsWith(strings[1]);
                        }
                        if (!start)
                            return;
                        info.subKind = 2;
                        if (!flag)
                            return;
                    }
                    case 37:
                    {
                        // years is recomputed only when both endDate and the row's date are
                        // already set, so the date column has to come earlier in the row. Example:
                        // a reported difference of 730 days gives 730 / 365.25 ≈ 1.999 years;
                        // readRecords then copies years into age.
                        info.endDate = dateParser.parse(fieldStr);
                        Date checkDate = info.endDate;
                        if (!flag)
                        {
                            if (checkDate == null)
                                return;
                            checkDate = info.date;
                        }
                        if (checkDate == null)
                            return;
                        info.years = DateDiff.getDiff(Calendar.DATE, info.endDate, info.date) / (float) 365.25;
                        if (!flag)
                            return;
                    }
                    case 41:
                    {
                        // Exact, case-sensitive matches: the first literal gives enabled 0,
                        // strings[3] gives 1, and other text leaves it unchanged.
                        boolean matched = fieldStr.equals("");
                        if (!flag)
                        {
                            if (matched)
                            {
                                info.enabled = 0;
                                if (!flag)
                                    return;
                            }
                            matched = fieldStr.equals(strings[3]);
                        }
                        if (!matched)
                            return;
                        info.enabled = 1;
                        if (!flag)
                            return;
                    }
                    case 42:
                    {
                        // Only text equal to strings[11], case ignored, sets mode to 1; the same
                        // literal also gives mode 1 in case 63.
                        if (!fieldStr.equalsIgnoreCase(strings[11]))
                            return;
                        info.mode = 1;
                        if (!flag)
                            return;
                    }
                    case 43:
                    {
                        // Three named kinds set kind and subKind together: strings[8] gives 1/0,
                        // strings[5] gives 2/1 and strings[10] gives 2/2. Any other text is tried
                        // as a plain integer kind, and non-numeric text leaves kind unchanged.
                        boolean stock = fieldStr.equalsIgnoreCase(strings[8]);
                        if (!flag)
                        {
                            if (stock)
                            {
                                info.kind = 1;
                                info.subKind = 0;
                                if (!flag)
                                    return;
                            }
                            stock = fieldStr.equalsIgnoreCase(strings[5]);
                        }
                        if (!flag)
                        {
                            if (stock)
                            {
                                info.kind = 2;
                                info.subKind = 1;
                                if (!flag)
                                    return;
                            }
                            stock = fieldStr.equalsIgnoreCase(strings[10]);
                        }
                        if (stock)
                        {
                            info.kind = 2;
                            info.subKind = 2;
                            if (!flag)
                                return;
                        }
                        try
                        {
                            info.kind = Integer.parseInt(fieldStr);
                            return;
                        } catch (NumberFormatException ex)
                        {
                            if (!flag)
                                return;
                        }
                    }
                    case 55:
                    {
                        info.limit = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 56:
                    {
                        info.balance = Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 57:
                    {
                        info.note = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 58:
                    {
                        info.extra = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 59:
                    {
                        info.offset = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 60:
                    {
                        info.fraction = Double.parseDouble(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 61:
                    {
                        info.comment = fieldStr;
                        if (!flag)
                            return;
                    }
                    case 62:
                    {
                        info.margin = Float.parseFloat(fieldStr);
                        if (!flag)
                            return;
                    }
                    case 63:
                    {
                        // Maps strings[2], strings[11] and strings[6], case ignored, to mode 0, 1
                        // and 2; other text leaves mode unchanged, and the handler always returns
                        // here.
                        boolean matched = fieldStr.equalsIgnoreCase(strings[2]);
                        if (!flag)
                        {
                            if (matched)
                            {
                                info.mode = 0;
                                if (!flag)
                                    return;
                            }
                            matched = fieldStr.equalsIgnoreCase(strings[11]);
                        }
                        if (!flag)
                        {
                            if (matched)
                            {
                                info.mode = 1;
                                if (!flag)
                                    return;
                            }
                            matched = fieldStr.equalsIgnoreCase(strings[6]);
                        }
                        if (matched)
                            info.mode = 2;
                        return;
                    }
                    // Reached only when i equals columnNames.length, that is, when the header name
                    // matched no entry, because every position from 0 to 65 has its own case.
                    default:
                        return;
                } //end switch
            } // end else fieldName != null
        } //end try
        catch (Exception ex)
        {
            // values that cannot be parsed are ignored
        }
    }
}
