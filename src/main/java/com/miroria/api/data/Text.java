/*
 * Keeps the program's translatable texts in static caches keyed by integer id, and reads and
 * writes them through SQL fragments taken from a string table that the static initializer builds
 * before any method runs. load fills texts with one string per id for the current locale and fills
 * userTexts with per-id overrides. loadAll instead fills texts with a map from language column to
 * text for every id, so the same cache can hold either shape. The languages list comes from a
 * query's column names, and mapLanguage, which get, update and setUserText rely on, matches
 * nothing until load or loadAll has filled it. get checks userTexts first, then texts, then the
 * database; update, write and setUserText change both the cache and the database, and write
 * flushes only the maps that update has marked.
 */
package com.miroria.api.data;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;
import com.miroria.api.utils.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Text
{
    /**
     * The value for each id is a trimmed String after load, or a HashMap from lower-case language
     * column to text after loadAll and update(int, String, String); readers that cast to HashMap
     * need the second shape.
     */
    protected static HashMap<Integer, Object> texts = new HashMap<>();
    /**
     * Overrides for the current language, filled by load and setUserText; get(int) consults this
     * map before texts, and loadAll leaves it untouched.
     */
    protected static HashMap<Integer, String> userTexts = new HashMap<>();
    protected static HashMap<Locale, String> localeKeys = new HashMap<>(); // lower case, checked against languages
    /**
     * Lower-case column names of the text query, minus the two columns named by strings[39] and
     * strings[41], kept in the column order of the result, which loadText uses as its fallback
     * order.
     */
    protected static ArrayList<String> languages = new ArrayList<>();
    /**
     * Created on the first XML read and then shared by readXmlValue and readXmlAttributes.
     */
    private static DocumentReader documentReader = null;

    /**
     * Rebuilds both caches for the current locale and returns true, or reports the error and
     * returns false, leaving in the caches whatever was read before the failure.
     */
    public static boolean load()
    {
        texts.clear();
        userTexts.clear();
        try {
            Statement statement1  = AGlobal.getConnection().createStatement();
            languages.clear();
            String sql = Text.strings[40];
            ResultSet result = statement1.executeQuery(sql);
            ResultSetMetaData meta = result.getMetaData();
            int fields = meta.getColumnCount();
            // Column names are lowered with Locale.ENGLISH, so the stored keys do not depend on
            // the default locale.
            for (int i = 1; i <= fields; i++) {
                String name = meta.getColumnName(i).toLowerCase(Locale.ENGLISH);
                if (!name.equals(strings[39]) && !name.equals(strings[41])) languages.add(name);
            }
            result.close();
            String fields2 = "";
            // These are the language-only and language-plus-country keys, and either is null when
            // languages has no matching column; fieldCount counts the id column plus each key
            // found, so it ranges from 1 to 3.
            String desiredLang = mapLanguage(Lang.getCurrentLocale(), false);
            int fieldCount = 1;
            if (desiredLang != null) { fields2 += "" + desiredLang; fieldCount++; }
            String extLang = mapLanguage(Lang.getCurrentLocale(), true);
            if (extLang != null) { fields2 += "" + extLang; fieldCount++; }
            sql = strings[36] + fields2 + strings[42];
            result = statement1.executeQuery(sql);
            while (result.next()) {
                int id = result.getInt(1);
                String text = "";
                // the most specific language column comes last, take the first non-empty one from there
                for (int index = fieldCount + 1; index > 1; index--) {
                    text = result.getString(index);
                    if (text != null && text.length() > 0) {
                        text = text.trim();
                        break;
                    }
                }
                texts.put(new Integer(id), text);
            }
            result.close();
            // Rows of this query replace entries with the same id from the first query, using the
            // root attribute chosen by readXmlValue, which is null when the XML column is empty or
            // cannot be parsed.
            result = statement1.executeQuery(strings[37]);
            while (result.next()) {
                int id = result.getInt(1);
                String text = readXmlValue(result, desiredLang, extLang);
                texts.put(new Integer(id), text);
            }
            result.close();
            // User texts are stored under one language key: the country-specific column if it
            // exists, otherwise the language-only one.
            String lang = mapLanguage(Lang.getCurrentLocale(), true);
            if (lang == null) lang = mapLanguage(Lang.getCurrentLocale(), false);
            sql = strings[38] + lang + strings[35];
            result = statement1.executeQuery(sql);
            while (result.next()) {
                int id = result.getInt(1);
                String userText = result.getString(2);
                // Null or empty overrides are skipped, so get falls back to texts for those ids.
                if (userText == null || userText.length() <= 0) continue;
                userText = userText.trim();
                userTexts.put(new Integer(id), userText);
            }

            result.close();
            statement1.close();

            return true;
        }
        catch(Exception e) {
            ErrorReport.process(e, strings[10]);
        }

        return false;
    }

    /**
     * Fills texts with a per-language map for every id, for code that edits or exports all
     * translations; on failure it reports the error and returns false. Unlike load, it does not
     * clear userTexts, so earlier overrides still win in get(int).
     */
    public static boolean loadAll()
    {
        texts.clear();
        languages.clear();
        try {
            Statement statement1  = AGlobal.getConnection().createStatement();
            String sql = Text.strings[48];
            ResultSet result = statement1.executeQuery(sql);
            ResultSetMetaData meta = result.getMetaData();
            int fields = meta.getColumnCount();
            for (int i = 1; i <= fields; i++) {
                String name = meta.getColumnName(i).toLowerCase(Locale.ENGLISH);
                if (!name.equals(strings[39]) && !name.equals(strings[41])) languages.add(name);
            }
            while (result.next()) {
                int id = result.getInt(strings[33]);
                HashMap lang = new HashMap(fields);
                // A non-empty XML column wins: its root attributes become the map and the plain
                // language columns of that row are ignored. Otherwise each language column's
                // value, possibly null, is stored under its lower-case name.
                if (!readXmlAttributes(result, lang)) {
                    for (int index = 1; index <= fields; index++) {
                        String name = meta.getColumnName(index).toLowerCase(Locale.ENGLISH);
                        if (name.equals(strings[39]) || name.equals(strings[41])) continue;
                        lang.put(name, result.getString(index));
                    }
                }
                texts.put(new Integer(id), lang);
            }
            result.close();
            statement1.close();
            return true;
        }
        catch(Exception e) {
            ErrorReport.process(e, strings[10]);
        }
        return false;
    }

    /**
     * Returns the text for the current locale, or an empty string for ids of zero or less.
     */
    public static String get(int id)
    {
        if (id <= 0) return "";
        Integer key = new Integer(id);
        Object obj = userTexts.get(key);
        if (obj == null) obj = texts.get(key);
        // A miss goes to loadText, whose result is not cached, so each later call for the same id
        // queries the database again.
        if (obj == null) return loadText(key);
        if (obj instanceof String) return (String)obj;
        HashMap lang = (HashMap) obj;
        Locale loc = Lang.getCurrentLocale();
        String langKey = localeKeys.get(loc);
        // The locale's column key is resolved once and cached in localeKeys, with the
        // country-specific key tried first; for a locale whose country has no column, the
        // language-only key is stored.
        if (langKey == null) {
            langKey = mapLanguage(loc, true);
            if (langKey == null) langKey = mapLanguage(loc, false);
            localeKeys.put(loc, langKey);
        }
        String text = (String) lang.get(langKey);
        if (text != null && text.length() != 0) return text;
        // An empty or missing translation falls back to the entry under strings[19], the same key
        // readXmlValue uses as its last choice; if that is absent too, the result is an empty
        // string.
        text = (String) lang.get(Text.strings[19]);
        if (text == null) text = "";
        return text;
    }

    /**
     * Reads one row by id and returns the first non-empty value in the order of languages, or an
     * empty string when there is no row, every column is empty, or the query fails.
     */
    private static String loadText(Integer key)
    {
        String text = "";
        try {
            Statement statement  = AGlobal.getConnection().createStatement();
            String sql = strings[9] + key;
            ResultSet rs = statement.executeQuery(sql);
            if (rs.next()) {
                // first language with a non-empty text
                for (String lang : languages) {
                    String aText = rs.getString(lang);
                    if (aText == null || "".equals(aText)) continue;
                    text = aText;
                    break;
                }
            }
            rs.close();
            statement.close();
        }
        catch(SQLException e) {
            ErrorReport.process(e);
        }
        return text;
    }

    /**
     * Looks only at the cache and only in the language mapped for the given locale, without
     * userTexts and without the strings[19] fallback of get(int); the cast expects texts to have
     * been filled by loadAll. Missing ids and missing translations give an empty string.
     */
    public static String get(int id, Locale loc)
    {
        if (id <= 0) return "";
        Object obj = texts.get(new Integer(id));
        if (obj == null) return "";
        HashMap lang = (HashMap) obj;
        String langKey = localeKeys.get(loc);
        if (langKey == null) {
            langKey = mapLanguage(loc, true);
            if (langKey == null) langKey = mapLanguage(loc, false);
            localeKeys.put(loc, langKey);
        }
        String text = (String) lang.get(langKey);
        if (text == null) text = "";
        return text;
    }

    /**
     * Always queries the database through a prepared statement bound to the id, bypassing the
     * caches; a missing row, a null value or an SQL error all give an empty string.
     */
    public static String getEnglish(int id)
    {
        try {
            PreparedStatement prepStmt = AGlobal.getConnection().prepareStatement(Text.strings[47]);
            prepStmt.setInt(1, id);
            ResultSet rs = prepStmt.executeQuery();
            String text = "";
            if (rs.next()) text = rs.getString(1);
            rs.close();
            prepStmt.close();
            if (text == null) text = "";
            return text;
        }
        catch(SQLException e) {
            ErrorReport.process(e);
        }
        return "";
    }

    /**
     * Looks up the id of a row matching the given text and returns that id's translation through
     * get(int). The input is returned unchanged when there is no connection, no match, an empty
     * translation or an SQL error.
     */
    public static String getIS(String text)
    {
        int id = 0;
        Connection conn;
        if ((conn = AGlobal.getConnection()) != null) {
            try {
                PreparedStatement prepStmt = conn.prepareStatement(Text.strings[18]);
                prepStmt.setString(1, text);
                ResultSet resultSet = prepStmt.executeQuery();
                if (resultSet.next()) id = resultSet.getInt(1);
                resultSet.close();
                prepStmt.close();
                // An id of zero or less here means no matching row was found.
                if (id <= 0) return text;
                String translated = get(id);
                if (translated.length() <= 0) return text;
                return translated;
            }
            catch(SQLException e) {
                ErrorReport.process(e);
            }
        }
        return text;
    }

    /**
     * Caches the text of an id that has no cache entry yet, choosing among the same language keys
     * as load; ids already cached, including those holding a map, are left alone.
     */
    public static void checkExists(int id)
    {
        Integer key = new Integer(id);
        if (texts.get(key) == null) {
            try {
                Statement statement = AGlobal.getConnection().createStatement();
                String sql = strings[12];
                int fieldCount = 1;
                String desiredLang = mapLanguage(Lang.getCurrentLocale(), false);
                if (desiredLang != null) { sql += "" + desiredLang; fieldCount++; }
                String extLang = mapLanguage(Lang.getCurrentLocale(), true);
                if (extLang != null) { sql += "" + extLang; fieldCount++; }
                sql += strings[11] + id;
                ResultSet result = statement.executeQuery(sql);

                if (result.next()) {
                    String text = "";
                    // Here the loop includes column 1: with both keys fieldCount is 3, so columns
                    // 3, 2 and 1 are tried in that order. No row means nothing is cached, so
                    // get(int) will still fall back to loadText.
                    for (int index = fieldCount; index >= 1; index--) {
                        text = result.getString(index);
                        if (text != null && text.length() > 0) {
                            text = text.trim();
                            break;
                        }
                    }
                    texts.put(key, text);
                }
                result.close();
                statement.close();
            }
            catch(Exception e) {
                ErrorReport.process(e, strings[10]);
            }
        }
    }

    public static Iterator<String> getLanguages() { return languages.iterator(); }

    /**
     * Copies the cache into a map ordered by id; the value maps are shared with the cache, so
     * changing one changes the cached translation.
     */
    public static TreeMap<Integer, Object> getSortedMap()
    {
        return new TreeMap<Integer, Object>(texts);
    }

    /**
     * Sets one language of a text and returns its id, or 0 on failure.
     */
    public static int update(int id, String langExt, String text)
    {
        if (id > 0) {
            HashMap trans = (HashMap)texts.get(new Integer(id));
            // A cached map is only changed in memory: the strings[14] entry marks it so that write
            // persists it later, and no database call is made here.
            if (trans != null) {
                trans.put(langExt.toLowerCase(Locale.ENGLISH), text);
                trans.put(strings[14], "");
                return id;
            }
        }
        try {
            Connection conn = AGlobal.getConnection();
            Statement stmt;
            // Reached for ids of zero or less and for ids with no cached map; either way a fresh
            // id is allocated, so the returned id can differ from the one passed in. The new row
            // holds only the given language, and the cached map starts with that one entry.
            id = IdGen.getNextId(strings[30], strings[33]);
            assert id > 0;
            if (id <= 0) return 0;
            stmt = conn.createStatement();
            String sql = strings[43] + langExt + strings[26] + id + strings[25] + escape(text) + strings[24];
            stmt.executeUpdate(sql);
            stmt.close();
            conn.commit();
            HashMap<String,String> attrs = new HashMap<>();
            attrs.put(langExt.toLowerCase(), text);
            texts.put(new Integer(id), attrs);
        }
        catch(Exception e) {
            ErrorReport.process(e);
            return 0;
        }
        return id;
    }

    /**
     * Replaces the single cached string of an id, or inserts a new row when id is zero or less,
     * and returns the id used, or 0 after an error.
     */
    public static int update(int id, String text)
    {
        Connection conn = AGlobal.getConnection();
        int retId  = id;

        try {
            PreparedStatement prepStmt;
            Statement stmt;
            String sql;
            if (id <= 0) {
                id = IdGen.getNextId(Text.strings[30], Text.strings[33]);
                retId = id;
                stmt = conn.createStatement();
                sql = Text.strings[45] + id + Text.strings[25] + escape(text) + Text.strings[24];
                stmt.executeUpdate(sql);
                stmt.close();
                conn.commit();
                texts.put(new Integer(id), text);
            }
            else {
                // The cache is updated before the database statement runs, so after a failed
                // update the new text stays cached while 0 is returned.
                texts.put(new Integer(id), text);
                prepStmt = conn.prepareStatement(Text.strings[46]);
                prepStmt.setString(1, text);
                prepStmt.setInt(2, id);
                prepStmt.executeUpdate();
                prepStmt.close();
                conn.commit();
            }

        } catch(Exception e) {
            ErrorReport.process(e);
            retId = 0;
        }
        return retId;
    }

    /**
     * Persists every cached map that carries the strings[14] marker and returns true when all of
     * them succeed; plain string values and unmarked maps are skipped.
     */
    public static boolean write()
    {
        for (Integer key : texts.keySet()) {
            Object obj = texts.get(key);
            if (!(obj instanceof HashMap)) continue;
            HashMap trans = (HashMap) texts.get(key);
            Object hasChanged = trans.get(Text.strings[14]);
            if (hasChanged != null) {
                // The marker is removed before saving so that it is not written as a language
                // column.
                trans.remove(Text.strings[14]);
                try {
                    // Large texts are saved as one XML value, otherwise each language column is updated.
                    if (saveXmlAttributes(key.intValue(), trans)) continue;
                    String sql = strings[5];
                    boolean first = true;
                    for (String lang : (Set<String>)trans.keySet()) {
                        String text = (String) trans.get(lang);
                        if (first) { first = false; }
                        else sql += "";
                        sql += lang;
                        sql += ((text == null || text.length() == 0) ? strings[15] : strings[16]+escape(text) + "");
                    }
                    sql += strings[17] + key;
                    Connection conn = AGlobal.getConnection();
                    Statement statement  = conn.createStatement();
                    statement.executeUpdate(sql);
                    statement.close();
                    conn.commit();
                }
                catch (Exception e) {
                    ErrorReport.process(e, Text.strings[13]);
                    // The marker is restored so that a later write retries this text. The method
                    // stops at the first failure, so texts not yet visited keep their markers too.
                    trans.put(Text.strings[14], "");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores, changes or removes the current language's user override for an id and returns the
     * id, or 0 when nothing was stored or an error occurred.
     */
    public static int setUserText(int id, String text)
    {
        String oldText = get(id);
        // The comparison is with get(id), which already prefers a user override, so setting the
        // text currently shown does nothing and returns the id unchanged; a null text always goes
        // on.
        if (text == null || !text.equals(oldText)) {
            try {
                // Without an id, a base row is created first and cached as an empty string, so the
                // override has a text to attach to.
                if (id <= 0) {
                    id = IdGen.getNextId(Text.strings[30], Text.strings[33]);
                    assert id > 0;
                    if (id <= 0) return 0;
                    Statement statement  = AGlobal.getConnection().createStatement();
                    statement.executeUpdate(Text.strings[31] + id + "");
                    statement.close();
                    AGlobal.getConnection().commit();
                    texts.put(new Integer(id), "");
                }
                Integer key = new Integer(id);
                String lang = mapLanguage(Lang.getCurrentLocale(), true);
                if (lang == null) lang = mapLanguage(Lang.getCurrentLocale(), false);
                Statement statement  = AGlobal.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(Text.strings[32] + id);
                boolean exists = rs.next();
                statement.close();
                // With no user row yet, an empty or null text stores nothing and returns 0, even
                // when a base row was just created above.
                if (!exists) {
                    if (text == null || text.length() == 0) return 0;
                    statement  = AGlobal.getConnection().createStatement();
                    statement.executeUpdate(Text.strings[27] + lang + Text.strings[26] + id + Text.strings[25] + SqlString.format(text) + Text.strings[24]);
                    statement.close();
                    AGlobal.getConnection().commit();
                    userTexts.put(key, text);
                }
                else if (text == null || text.length() == 0) {
                    statement  = AGlobal.getConnection().createStatement();
                    statement.executeUpdate(Text.strings[34] + id);
                    statement.close();
                    AGlobal.getConnection().commit();
                    userTexts.remove(key);
                }
                else {
                    statement  = AGlobal.getConnection().createStatement();
                    statement.executeUpdate(Text.strings[23] + lang + Text.strings[16] + SqlString.format(text) + Text.strings[29] + id);
                    statement.close();
                    AGlobal.getConnection().commit();
                    userTexts.put(key, text);
                }
            }
            catch (Exception e) {
                ErrorReport.process(e, Text.strings[28]);
                return 0;
            }
        }
        return id;
    }

    /**
     * Serialises all non-empty translations of a cached map, passing each value through
     * XMLUtils.format; ids of zero or less and ids not in the cache give an empty string. The
     * strings[14] marker, whose value is empty, is left out by the non-empty check.
     */
    public static String export(int id)
    {
        if (id <= 0) return "";

        StringBuffer buf = new StringBuffer(strings[0]);
        buf.append("").append(id).append(strings[2]);
        Object obj = texts.get(new Integer(id));
        if (obj == null) return "";

        HashMap lang = (HashMap) obj;
        for (String key : (Set<String>)lang.keySet()) {
            String text = (String) lang.get(key);
            if (text != null && text.length() > 0) {
                buf.append(key);
                buf.append(strings[1]).append(XMLUtils.format(text)).append(strings[2]);
            }
        }
        buf.append(strings[3]);

        return buf.toString();
    }

    protected static String escape(String text)
    {
        if (text != null) {
            int pos;
            do {
                pos = text.indexOf("");
                if (pos >= 0) text = text.substring(0, pos) + "" + text.substring(pos+1);
            } while(pos >= 0);
            do {
                pos = text.indexOf("");
                if (pos >= 0) text = text.substring(0, pos) + strings[44] + text.substring(pos+1);
            } while(pos >= 0);
        }
        return text;
    }

    /**
     * Searches languages case-insensitively for the locale's language, or for its language plus
     * country when country is true. It returns the column name in lower case, or null when there
     * is no match, which is always the case before load or loadAll.
     */
    public static String mapLanguage(Locale locale, boolean country)
    {
        String lang = locale.getLanguage();
        if (country) lang += "" + locale.getCountry();
        Iterator<String> iter = languages.iterator();
        while (iter.hasNext()) {
            String locStr = iter.next();
            if (locStr.equalsIgnoreCase(lang)) return locStr.toLowerCase(Locale.ENGLISH);
        }
        return null;
    }

    /**
     * Reads the XML column of the current row and returns the root attribute for lang2, then
     * lang1, then the strings[19] key, skipping any null key. Returns null for an empty column or
     * an unreadable document.
     */
    private static String readXmlValue(ResultSet result, String lang1, String lang2)
            throws Exception
    {
        byte data[] = null;
        // database types 5 and 6 deliver the column as a string
        if (AProperties.DBType() == 5 || AProperties.DBType() == 6) {
            String data2 = result.getString(Text.strings[20]);
            data = data2 != null ? data2.getBytes() : null;
        }
        else data = result.getBytes(Text.strings[20]);
        if (data != null && data.length > 0) {
            String xmlText = new String(data, Text.strings[21]);
            // If the text decoded with charset strings[21] contains strings[22] after its first
            // position, the bytes are decoded again with the platform default charset.
            if (xmlText.indexOf(Text.strings[22]) > 0) xmlText = new String(data);
            if (documentReader == null) documentReader = new DocumentReader("", false);
            Document doc = documentReader.readDocument(new ByteArrayInputStream(xmlText.getBytes(Text.strings[21])));
            if (doc == null) return null;
            Element root = doc.getDocumentElement();
            String text;
            // getAttribute gives an empty string for a missing attribute, so an absent translation
            // and an empty one both move on to the next key.
            if (lang2 == null || (text = root.getAttribute(lang2)).length() == 0)
                if (lang1 == null || (text = root.getAttribute(lang1)).length() == 0)
                    text = root.getAttribute(Text.strings[19]);
            return text;
        }
        return null;
    }

    /**
     * Copies every attribute of the XML root of the current row into the map and returns true. It
     * returns false, leaving the map empty, when the column is null or empty or the document
     * cannot be read, which makes loadAll use the plain columns.
     */
    private static boolean readXmlAttributes(ResultSet result, HashMap<String,String> attributes)
            throws Exception
    {
        byte data[] = null;
        // database types 5 and 6 deliver the column as a string
        if (AProperties.DBType() == 5 || AProperties.DBType() == 6) {
            String data2 = result.getString(Text.strings[20]);
            data = data2 != null ? data2.getBytes() : null;
        }
        else data = result.getBytes(Text.strings[20]);
        if ((data != null ? data.length : 0) > 0) {
            String xmlStr = new String(data, Text.strings[21]);
            if (documentReader == null) documentReader = new DocumentReader("", false);
            Document doc = documentReader.readDocument(new ByteArrayInputStream(xmlStr.getBytes(Text.strings[21])));
            if (doc == null) return false;
            NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
            for (int index = 0; index < attrs.getLength(); index++) {
                Node attribute = attrs.item(index);
                attributes.put(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        else return false;
        return true;
    }

    /**
     * Saves all translations of a text as one XML value when they are large and returns true; for
     * smaller texts it returns false without touching the database, leaving write to update the
     * columns one by one.
     */
    private static boolean saveXmlAttributes(int textId, HashMap<String,String> attributes)
            throws SQLException
    {
        int size = 0;
        for (String key : attributes.keySet()) {
            String text = attributes.get(key);
            if (text != null) size += text.length();
        }
        // Only non-null values count toward the size: translations of 2500 and 1600 characters
        // total 4100 and take this path, while 2500 and 1400 total 3900 and return false.
        if (size < 4000) return false;
        StringBuffer buf = new StringBuffer(Text.strings[4]);
        Connection conn = AGlobal.getConnection();
        String sql = strings[5];
        StringBuffer cols = new StringBuffer();
        // Every key, including those with a null text, is named in the column part of the
        // statement, but only non-null texts become attributes of the XML value.
        for (String key : attributes.keySet()) {
            if (cols.length() > 0) cols.append(',');
            cols.append(key);
            cols.append(Text.strings[7]);
            String text = attributes.get(key);
            if (text != null) {
                buf.append(' ');
                buf.append(key);
                buf.append(strings[1]);
                buf.append(XMLUtils.format(text));
                buf.append("");
            }
        }
        buf.append(strings[6]);

        sql += cols.toString() + strings[8];

        // Parameter 1 is the built XML value and parameter 2 is the text id; the statement is
        // committed at once.
        PreparedStatement prepStmt = conn.prepareStatement(sql);
        prepStmt.setString(1, buf.toString());
        prepStmt.setInt(2, textId);
        prepStmt.executeUpdate();
        prepStmt.close();
        conn.commit();

        return true;
    }



    /**
     * Holds the 49 SQL fragments, column names and other constants that the methods address by
     * index; it is filled once in the static initializer.
     */
    private static final String strings[];

    static
    {
        // string table, each entry XOR-encoded with a five-value key
        String encoded[] = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // The output array length must match the number of entries in encoded, here seven rows of
        // seven.
        String as[] = new String[49];
        for (int i = 0; i < as.length; i++) {
            char ac[] = encoded[i].toCharArray();
            for (int j = 0; j < ac.length; j++) {
                int key;
                // The key cycles with the character position modulo 5, so positions 0, 5, 10 and
                // so on share one key value; each resulting string is interned.
                switch (j % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 63;
                    break;
                }
                ac[j] = (char)(ac[j] ^ key);
            }
            as[i] = new String(ac).intern();
        }
        strings = as;
    }
}
