/*
 * Keeps a static, in-memory catalogue of field definitions keyed as "first.second", which load()
 * fills from a database query and which static getters and setters then read and edit by key. The
 * map starts empty, so lookups find nothing until load() has run. load() clears the map, reads
 * rows, registers flags or lists with Flag, adds built-in entries and then loads units. Setters
 * change only the in-memory DictItem, and update(key) writes one entry back, inserting it first
 * when setType created it. Missing keys return neutral values (empty string, zero, false or null),
 * and every setter except setType ignores them.
 */
package com.miroria.api.data;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PDBConnection;
import com.miroria.api.utils.db.SqlString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Dictionary {
    /**
     * Shared by every static method and keyed by the two leading query columns joined with a dot,
     * so the row pair ("orders", "total") is stored under "orders.total".
     */
    protected static DataMap<DictItem> items;
    /**
     * Statement fragments, messages and built-in keys, looked up by position and filled once by
     * the static initialiser below.
     */
    private static final String[] strings;

    static {
        // The class strings are stored XOR-encoded and decoded once at class load
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", ""
        };
        // Each string is decoded separately, and strArr matches encoded in length so the indexes
        // used elsewhere stay aligned.
        String[] strArr = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] cArr = encoded[i].toCharArray();
            for (int i2 = 0; i2 < cArr.length; i2++) {
                int i6;
                // The key used for a character depends only on its index within its own string
                // modulo 5, so the five-value cycle restarts at the start of every string.
                switch (i2 % 5) {
                    case 0:
                        i6 = 126;
                        break;
                    case 1:
                        i6 = 69;
                        break;
                    case 2:
                        i6 = 24;
                        break;
                    case 3:
                        i6 = 67;
                        break;
                    default:
                        i6 = 73;
                        break;
                }
                cArr[i2] = (char) (cArr[i2] ^ i6);
            }
            // Interning makes equal decoded strings share one instance.
            strArr[i] = new String(cArr).intern();
        }
        strings = strArr;
        // The map is created here, empty; every lookup misses until load() has run.
        items = new DataMap<>();
    }

    /**
     * A private constructor, so the class is used only through its static members.
     */
    private Dictionary() {
    }

    /**
     * Rebuilds the catalogue from scratch and returns true on success; on any exception it reports
     * the error and returns false, leaving the map cleared and holding only the rows read before
     * the failure, with no built-in entries and no units loaded.
     */
    public static boolean load() {
        // Clearing first means a reload drops entries created earlier by setType that were never
        // written back.
        items.clear();
        PDBConnection connection = null;
        try {
            // Taken from the pool and always handed back in the finally block, whether the read
            // succeeds or throws.
            connection = AGlobal.getConnectionEx();
            Statement createStatement = connection.createStatement();
            ResultSet executeQuery = createStatement.executeQuery(strings[30]);
            while (executeQuery.next()) {
                String string = executeQuery.getString(1);
                String string2 = executeQuery.getString(2);
                // Rows with a null or empty value in either key column are skipped, because no
                // usable "first.second" key can be formed from them.
                if (string != null && string.length() > 0 && string2 != null && string2.length() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(string);
                    stringBuilder.append('.');
                    stringBuilder.append(string2);
                    DictItem dictItem = new DictItem(executeQuery.getString(3));
                    dictItem.setList(executeQuery.getString(4));
                    dictItem.setZero(executeQuery.getBoolean(5));
                    dictItem.setGlobal(executeQuery.getBoolean(6));
                    dictItem.setDna(executeQuery.getInt(7));
                    dictItem.setTip(executeQuery.getInt(8));
                    dictItem.setSpecial(executeQuery.getShort(9));
                    dictItem.setDefValue(executeQuery.getString(10));
                    dictItem.setMinimum(executeQuery.getDouble(11));
                    dictItem.setMaximum(executeQuery.getDouble(12));
                    dictItem.setLength(executeQuery.getShort(13));
                    dictItem.setChart(executeQuery.getInt(14));
                    dictItem.setUnits(executeQuery.getInt(15));
                    // The item is stored before the flag check, so flag rows are also available to
                    // every getter.
                    items.put(stringBuilder.toString(), dictItem);
                    if (executeQuery.getBoolean(16)) {
                        // When column 16 is true the key is registered as a flag using columns 17
                        // and 18; otherwise only items whose type matches the checked value pass
                        // their list to Flag.addList.
                        Flag.register(stringBuilder.toString(), executeQuery.getInt(17), executeQuery.getString(18));
                    } else if (dictItem.getType().equals("")) {
                        Flag.addList(stringBuilder.toString(), dictItem.getList());
                    }
                }
            }
            executeQuery.close();
            createStatement.close();
        } catch (Exception e) {
            ErrorReport.process(e, strings[25]);
            return false;
        } finally {
            AGlobal.relinquishConnection(connection);
        }
        // Built-in entries are added only after a successful read, each keyed by an entry of the
        // string table; those built with the three-argument constructor pass extra boolean
        // settings.
        items.put(strings[45], new DictItem(""));
        items.put(strings[36], new DictItem(""));
        items.put(strings[28], new DictItem(""));
        items.put(strings[24], new DictItem(""));
        items.put(strings[29], new DictItem(""));
        items.put(strings[46], new DictItem(""));
        items.put(strings[37], new DictItem(""));
        items.put(strings[48], new DictItem(""));
        items.put(strings[44], new DictItem(""));
        items.put(strings[43], new DictItem(""));
        items.put(strings[34], new DictItem(""));
        items.put(strings[26], new DictItem(""));
        items.put(strings[41], new DictItem(""));
        items.put(strings[40], new DictItem(""));
        items.put(strings[42], new DictItem(""));
        items.put(strings[33], new DictItem(""));
        items.put(strings[35], new DictItem(""));
        items.put(strings[51], new DictItem(""));
        items.put(strings[32], new DictItem("", false, true));
        items.put(strings[23], new DictItem("", false, true));
        items.put(strings[50], new DictItem("", true, true));
        items.put(strings[39], new DictItem(""));
        items.put(strings[38], new DictItem(""));
        items.put(strings[31], new DictItem(""));
        items.put(strings[27], new DictItem(""));
        items.put(strings[47], new DictItem(""));
        items.put(strings[49], new DictItem(""));
        // Units load last and only on success, so getUnits can resolve the unit ids stored on
        // items.
        Unit.loadUnits();
        return true;
    }

    public static boolean exists(String str) {
        return items.get(str) != null;
    }

    public static String getType(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return "";
        }
        return dictItem.getType();
    }

    /**
     * The only setter that creates an entry: an unknown key gets a new item marked inserted, which
     * makes the next update() issue the insert statement before the update.
     */
    public static void setType(String str, String str2) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            dictItem = new DictItem(str2);
            dictItem.setInserted(true);
            items.put(str, dictItem);
            return;
        }
        dictItem.setType(str2);
    }

    public static String getList(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return "";
        }
        return dictItem.getList();
    }

    /**
     * Like the other setters except setType, this does nothing for an unknown key, so the change
     * is silently lost.
     */
    public static void setList(String str, String str2) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setList(str2);
    }

    public static String getLabel(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return "";
        }
        // The label is not stored on the item; it is fetched from Text using the item's DNA
        // number.
        return Text.get(dictItem.getDna());
    }

    public static String getTipText(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return "";
        }
        int tip = dictItem.getTip();
        // A tip number of 0 means no tip, so Text is not consulted.
        if (tip == 0) {
            return "";
        }
        return Text.get(tip);
    }

    public static boolean getZeroAllowed(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return false;
        }
        return dictItem.isZero();
    }

    public static void setZeroAllowed(String str, boolean z) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setZero(z);
    }

    public static int getSpecial(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0;
        }
        return dictItem.getSpecial();
    }

    public static void setSpecial(String str, short s) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setSpecial(s);
    }

    public static boolean getGlobal(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return false;
        }
        return dictItem.isGlobal();
    }

    public static void setGlobal(String str, boolean z) {
        DictItem dictItem = items.get(str);
        if (dictItem != null) {
            dictItem.setGlobal(z);
        }
    }

    /**
     * Unlike getList, an unknown key gives null here rather than an empty string.
     */
    public static String getDefault(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return null;
        }
        return dictItem.getDefValue();
    }

    public static void setDefault(String str, String str2) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setDefValue(str2);
    }

    public static double getMinimum(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0.0;
        }
        // A stored NaN is reported as 0.0, so callers never receive NaN; getMaximum does the same.
        if (Double.isNaN(dictItem.getMinimum())) {
            return 0.0;
        }
        return dictItem.getMinimum();
    }

    public static void setMinimum(String str, double d) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setMinimum(d);
    }

    public static double getMaximum(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0.0;
        }
        if (Double.isNaN(dictItem.getMaximum())) {
            return 0.0;
        }
        return dictItem.getMaximum();
    }

    public static void setMaximum(String str, double d) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setMaximum(d);
    }

    public static short getLength(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0;
        }
        return dictItem.getLength();
    }

    public static void setLength(String str, short s) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        // Items of the "" type only ever grow in length
        if (!dictItem.getType().equals("") || s > dictItem.getLength()) {
            // For any other type the new length is applied even when it is smaller; starting from
            // 20, a call with 10 keeps 20 for the checked type and gives 10 otherwise.
            dictItem.setLength(s);
        }
    }

    public static int getDNA(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0;
        }
        return dictItem.getDna();
    }

    public static void setDNA(String str, int i) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setDna(i);
    }

    public static int getTipDNA(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0;
        }
        return dictItem.getTip();
    }

    public static void setTipDNA(String str, int i) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setTip(i);
    }

    public static int getChartDNA(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return 0;
        }
        return dictItem.getChart();
    }

    public static void setChartDNA(String str, int i) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        dictItem.setChart(i);
    }

    /**
     * Returns null for an unknown key; otherwise the stored unit id is resolved through Unit.
     */
    public static Unit getUnits(String str) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return null;
        }
        return Unit.getUnit(dictItem.getUnits());
    }

    public static void setUnits(String str, Unit unit) {
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return;
        }
        // Only the id returned by Unit.getUnitId is stored, not the Unit object itself.
        dictItem.setUnits(Unit.getUnitId(unit));
    }

    /**
     * Writes one in-memory entry back to the database and returns true only when the statements
     * run without error.
     */
    public static boolean update(String str) {
        String format;
        DictItem dictItem = items.get(str);
        if (dictItem == null) {
            return false;
        }
        // Searches for '.' (char 46); the key must have at least one character before it, so
        // "total" or ".total" returns false without touching the database.
        int indexOf = str.indexOf(46);
        if (indexOf > 0) {
            // For "orders.total" this gives "orders" and "total", which become the two parts of
            // the update statement's condition.
            String substring = str.substring(0, indexOf);
            String substring2 = str.substring(indexOf + 1);
            try {
                // This uses the shared connection from getConnection(), not a pooled one, and
                // nothing here hands it back.
                Statement createStatement = getConnection().createStatement();
                if (dictItem.isInserted()) {
                    // The insert comes before the update so that a row created by setType exists
                    // when it is updated.
                    createStatement.executeUpdate(strings[8] + SqlString.format(substring) + strings[12] + SqlString.format(substring2) + strings[12] + SqlString.format(dictItem.getType()) + strings[4]);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(strings[7]);
                stringBuilder.append(strings[6]);
                stringBuilder.append(SqlString.format(dictItem.getType()));
                stringBuilder.append(strings[10]);
                stringBuilder.append(dictItem.getLength());
                stringBuilder.append(strings[15]);
                String stringBuilder2 = stringBuilder.toString();
                // Global items add nothing at this point, while non-global ones add the fragment
                // strings[0].
                if (dictItem.isGlobal()) {
                    format = "";
                } else {
                    format = strings[0];
                }
                stringBuilder = new StringBuilder();
                stringBuilder.append(stringBuilder2);
                stringBuilder.append(format);
                stringBuilder.append(strings[2]);
                // A tip or chart number of zero or less is written as strings[0] instead of the
                // number.
                stringBuilder.append(dictItem.getTip() > 0 ? "" + dictItem.getTip() : strings[0]);
                stringBuilder.append(strings[1]);
                stringBuilder.append(dictItem.getChart() > 0 ? "" + dictItem.getChart() : strings[0]);
                stringBuilder.append(strings[13]);
                // The list and default values go through formatValue, so blank values become
                // strings[0] and others are trimmed and formatted.
                stringBuilder.append(formatValue(dictItem.getList()));
                stringBuilder.append(strings[19]);
                stringBuilder.append(formatValue(dictItem.getDefValue()));
                stringBuilder2 = stringBuilder.toString();
                // The minimum, maximum, zero-allowed flag and unit id are written only for items
                // whose type matches the checked value; other types leave those columns out of the
                // statement.
                if (dictItem.getType().equals("")) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(stringBuilder2);
                    stringBuilder.append(strings[9]);
                    stringBuilder.append(dictItem.getMinimum());
                    stringBuilder.append(strings[16]);
                    stringBuilder.append(dictItem.getMaximum());
                    stringBuilder.append(strings[20]);
                    stringBuilder.append(dictItem.isZero() ? "" : strings[0]);
                    stringBuilder.append(strings[3]);
                    stringBuilder.append(dictItem.getUnits() > 0 ? "" + dictItem.getUnits() : strings[0]);
                    stringBuilder2 = stringBuilder.toString();
                }
                stringBuilder = new StringBuilder();
                stringBuilder.append(stringBuilder2);
                // A special value above zero is written as a number; otherwise the fragment
                // strings[5] is used.
                if (dictItem.getSpecial() > 0) {
                    stringBuilder.append(strings[11]);
                    stringBuilder.append(dictItem.getSpecial());
                } else {
                    stringBuilder.append(strings[5]);
                }
                stringBuilder.append(strings[18]);
                stringBuilder.append(dictItem.getDna());
                stringBuilder.append(strings[21]);
                stringBuilder.append(SqlString.format(substring));
                stringBuilder.append(strings[17]);
                stringBuilder.append(SqlString.format(substring2));
                stringBuilder.append("");
                createStatement.executeUpdate(stringBuilder.toString());
                createStatement.close();
                // The inserted mark is cleared only after both statements succeed, so after a
                // failure a retry issues the insert again.
                dictItem.setInserted(false);
            } catch (Exception e) {
                ErrorReport.process(e, strings[14]);
                return false;
            } finally {
                try {
                    // The commit runs even after an exception, so an insert that succeeded before
                    // a failing update is still committed.
                    AGlobal.getConnection().commit();
                } catch (SQLException e2) {
                    ErrorReport.process(e2);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Lists every other key whose DNA equals i, joined with strings[22], or returns null if there
     * is none; the key equal to str joined with str2, ignoring case, is excluded.
     */
    public static String isMultiUseDna(String str, String str2, int i) {
        String stringBuilder = str + "" + str2;
        StringBuffer stringBuffer = null;
        for (String str3 : items.keySet()) {
            if (!str3.equalsIgnoreCase(stringBuilder)) {
                if (items.get(str3).getDna() == i) {
                    // The separator is added only before the second and later matches, so with
                    // matches "a.x" and "b.y" the result is "a.x", then strings[22], then "b.y".
                    if (stringBuffer == null) {
                        stringBuffer = new StringBuffer();
                    } else {
                        stringBuffer.append(strings[22]);
                    }
                    stringBuffer.append(str3);
                }
            }
        }
        if (stringBuffer == null) {
            return null;
        }
        return stringBuffer.toString();
    }

    /**
     * A null value, or one that is blank after trimming, gives strings[0]; otherwise the trimmed
     * text is formatted through SqlString, so " abc " is formatted as "abc".
     */
    private static String formatValue(String str) {
        if (str == null) {
            return strings[0];
        }
        str = str.trim();
        if (str.length() == 0) {
            return strings[0];
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(SqlString.format(str));
        stringBuilder.append("");
        return stringBuilder.toString();
    }

    /**
     * Used by update(); protected, so code that can reach it gets the same shared connection.
     */
    protected static Connection getConnection() {
        return AGlobal.getConnection();
    }
}
